/*
 * Returns a click callback that sends a print-order analytics event with the view model's order
 * info, then hides the bottom sheet in a coroutine launched from the given scope.
 */
package parentorderdetail.page

import android.app.Activity
import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel
import analytics.AnalyticsTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun PrintOrderAndHideSheetClick(
    activity: Activity,
    viewModel: ParentOrderDetailViewModel,
    scope: CoroutineScope,
    sheetState: ModalBottomSheetState,
): () -> Unit = {
    AnalyticsTracker.trackPrintOrder(activity, viewModel.getOrderInfo())
    scope.launch { sheetState.hide() }
}
