/*
 * A shared callback that does nothing, for actions needing no handler.
 */
package parentorderdetail.page

internal object EmptyUnitLambda : () -> Unit {
    override fun invoke() {
        // no-op
    }

}
