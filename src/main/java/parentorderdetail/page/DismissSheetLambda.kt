/*
 * Hides the view model's dialog, by setting its visibility to false, when invoked as an action.
 */
package parentorderdetail.page

import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel

internal class DismissSheetLambda(
    private val viewModel: ParentOrderDetailViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.setDialogVisible(false)
    }
}
