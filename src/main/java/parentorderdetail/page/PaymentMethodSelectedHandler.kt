/*
 * Returns a callback for a chosen payment method and tip amount; it calls editTips only when the
 * view model holds selected tips, then hides the bottom sheet either way.
 */
package parentorderdetail.page

import android.app.Activity
import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun PaymentMethodSelectedHandler(
    viewModel: ParentOrderDetailViewModel,
    scope: CoroutineScope,
    activity: Activity,
    sheetState: ModalBottomSheetState,
): (String, Long) -> Unit = { paymentMethod, tipSelected ->
    viewModel.selectedTips?.let { tips ->
        viewModel.editTips(activity, paymentMethod, tips, tipSelected)
        // Cleared so a repeat call skips editTips until tips are selected again.
        viewModel.selectedTips = null
    }
    scope.launch { sheetState.hide() }
}
