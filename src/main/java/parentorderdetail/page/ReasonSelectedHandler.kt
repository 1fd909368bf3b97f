/*
 * Three-string callback for a submitted cancel reason: it hides the bottom sheet and asks the view
 * model to cancel the order with the reason type and message, dropping the middle argument.
 */
package parentorderdetail.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ReasonSelectedHandler(
    private val scope: CoroutineScope,
    private val model: ParentOrderDetailViewModel,
    private val sheetState: ModalBottomSheetState,
) : (String, String, String) -> Unit {

    fun onReasonSubmitted(
        selectedReasonType: String,
        ignored: String,
        selectedReasonMessage: String,
    ) {
        // The hide is only launched, so orderCancel is called before the sheet finishes closing.
        scope.launch {
            sheetState.hide()
        }
        model.orderCancel(selectedReasonType, selectedReasonMessage)
    }

    override fun invoke(
        selectedReasonType: String,
        ignored: String,
        selectedReasonMessage: String,
    ) {
        onReasonSubmitted(selectedReasonType, ignored, selectedReasonMessage)
    }
}
