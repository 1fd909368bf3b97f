/*
 * Callback that lets the view model choose which sheet to open: openRefundSheet reports a type
 * through a lambda, and this class either hides the sheet or switches to that type and shows it.
 */
package parentorderdetail.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_common.order.view.OrderSheetType
import com.fensaren.phone_common.ui.view.BottomSheetHelper
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SelectOrderSheetTypeAction(
    private val model: ParentOrderDetailViewModel,
    private val scope: CoroutineScope,
    private val sheetState: ModalBottomSheetState,
    private val sheetType: androidx.compose.runtime.MutableState<OrderSheetType>,
) : () -> Unit {

    override fun invoke() {
        model.openRefundSheet { type ->
            if (type == null) {
                scope.launch {
                    sheetState.hide()
                }
            } else {
                sheetType.value = type
                scope.launch {
                    BottomSheetHelper.show(sheetState)
                }
            }
        }
    }
}
