package ixlero.page

import com.fensaren.phone_order.ixlero.view_model.ParentOrderDetailViewModel

internal class DismissSheetLambda(
    private val viewModel: ParentOrderDetailViewModel
) : () -> Unit {
    /**
     * This only hides the dialog; the menu flag and sheet state are left unchanged.
     */
    override fun invoke() {
        viewModel.setDialogVisible(false)
    }
}
