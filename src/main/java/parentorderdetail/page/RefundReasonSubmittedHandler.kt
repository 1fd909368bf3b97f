/*
 * Three-string callback that moves the refund flow from the reason step to the refund-method step.
 * It stores the reason type and other-reason text in the view model, switches the shared sheet
 * type, then shows the sheet with the new content. The third argument is unused.
 */
package parentorderdetail.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_common.order.view.OrderSheetType
import com.fensaren.phone_common.ui.view.BottomSheetHelper
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class RefundReasonSubmittedHandler(
    private val model: ParentOrderDetailViewModel,
    private val scope: CoroutineScope,
    private val sheetType: androidx.compose.runtime.MutableState<OrderSheetType>,
    private val sheetState: ModalBottomSheetState,
) : (String, String, String) -> Unit {

    fun onRefundReasonSubmitted(
        selectedReasonType: String,
        otherReason: String,
        ignored: String,
    ) {
        model.setRefundReason(selectedReasonType, otherReason)
        // Set before show is launched so the sheet opens with RefundMethod content.
        sheetType.value = OrderSheetType.RefundMethod
        scope.launch {
            BottomSheetHelper.show(sheetState)
        }
    }

    override fun invoke(
        selectedReasonType: String,
        otherReason: String,
        ignored: String,
    ) {
        onRefundReasonSubmitted(selectedReasonType, otherReason, ignored)
    }
}
