package ixlero.page

import com.fensaren.phone_order.ixlero.view_model.ParentOrderDetailViewModel

internal class HideSheetLambda(
    private val viewModel: ParentOrderDetailViewModel
) : () -> Unit {
    /**
     * This only sets the menu-visible state to false and changes no sheet state.
     */
    override fun invoke() {
        viewModel.menuVisible().value = false
    }
}
