/*
 * A singleton no-argument action whose invoke does nothing and returns Unit.
 */
package parentorderdetail.page

internal object NoOpLambda : () -> Unit {
    override fun invoke() = Unit
}
