/*
 * Returns a click callback that calls clearOrder on the view model, then hides the bottom sheet in
 * a coroutine launched from the given scope.
 */
package parentorderdetail.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun ClearOrderAndHideSheetClick(
    viewModel: ParentOrderDetailViewModel,
    scope: CoroutineScope,
    sheetState: ModalBottomSheetState,
): () -> Unit = {
    viewModel.clearOrder()
    scope.launch { sheetState.hide() }
}
