/*
 * Callback that clears the view model's order sheet state and then hides the bottom sheet.
 */
package parentorderdetail.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ResetAndHideSheetAction(
    private val model: ParentOrderDetailViewModel,
    private val scope: CoroutineScope,
    private val sheetState: ModalBottomSheetState,
) : () -> Unit {

    override fun invoke() {
        // The reset runs synchronously, before the hide animation starts in the coroutine.
        model.resetOrderSheet()
        scope.launch {
            sheetState.hide()
        }
    }
}
