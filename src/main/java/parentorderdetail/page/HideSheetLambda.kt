/*
 * Closes the page menu, by setting its visibility state to false, when invoked as an action.
 */
package parentorderdetail.page

import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel

internal class HideSheetLambda(
    private val viewModel: ParentOrderDetailViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.menuVisible().value = false
    }
}
