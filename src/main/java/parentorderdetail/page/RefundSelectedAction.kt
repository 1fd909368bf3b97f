/*
 * Callback that starts the refund flow by switching the shared sheet type to Refund and then
 * showing the sheet.
 */
package parentorderdetail.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_common.order.view.OrderSheetType
import com.fensaren.phone_common.ui.view.BottomSheetHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class RefundSelectedAction(
    private val scope: CoroutineScope,
    private val sheetType: androidx.compose.runtime.MutableState<OrderSheetType>,
    private val sheetState: ModalBottomSheetState,
) : () -> Unit {

    override fun invoke() {
        // Assigned before show is launched so the sheet opens with refund content, not the
        // previous type.
        sheetType.value = OrderSheetType.Refund
        scope.launch {
            BottomSheetHelper.show(sheetState)
        }
    }
}
