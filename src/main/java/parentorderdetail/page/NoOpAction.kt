/*
 * A shared no-argument action that does nothing when invoked.
 */
package parentorderdetail.page

internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
