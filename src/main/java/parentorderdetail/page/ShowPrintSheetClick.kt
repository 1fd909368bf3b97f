/*
 * Returns a click callback that sets the shared sheet type to PrintOrder and then shows the sheet
 * through BottomSheetHelper in a coroutine; the type is set before the launch, so it is in place
 * when the sheet opens.
 */
package parentorderdetail.page

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import com.fensaren.phone_common.order.view.OrderSheetType
import com.fensaren.phone_common.ui.view.BottomSheetHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun ShowPrintSheetClick(
    scope: CoroutineScope,
    sheetType: MutableState<OrderSheetType>,
    sheetState: ModalBottomSheetState,
): () -> Unit = {
    sheetType.value = OrderSheetType.PrintOrder
    scope.launch { BottomSheetHelper.show(sheetState) }
}
