/*
 * Switches the page to the cancel-order bottom sheet when invoked as a no-argument action. It
 * closes the menu, records CancelOrder through setSheetType, then opens the sheet.
 */
package parentorderdetail.page

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import com.fensaren.phone_common.order.view.OrderSheetType
import com.fensaren.phone_common.ui.view.BottomSheetHelper
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CancelOrderLambda(
    private val viewModel: ParentOrderDetailViewModel,
    private val scope: CoroutineScope,
    private val sheetType: MutableState<OrderSheetType>,
    private val sheetState: ModalBottomSheetState
) : () -> Unit {
    override fun invoke() {
        viewModel.menuVisible().value = false
        setSheetType(sheetType, OrderSheetType.CancelOrder)
        // The sheet is shown in a coroutine on scope, after its type has been set.
        scope.launch { BottomSheetHelper.show(sheetState) }
    }
}
