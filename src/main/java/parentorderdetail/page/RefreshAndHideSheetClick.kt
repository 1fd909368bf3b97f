/*
 * Returns a click callback that asks the view model to refresh the parent order detail, then hides
 * the bottom sheet in a coroutine launched from the given scope.
 */
package parentorderdetail.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun RefreshAndHideSheetClick(
    viewModel: ParentOrderDetailViewModel,
    scope: CoroutineScope,
    sheetState: ModalBottomSheetState,
): () -> Unit = {
    viewModel.refreshParentOrderDetail()
    scope.launch { sheetState.hide() }
}
