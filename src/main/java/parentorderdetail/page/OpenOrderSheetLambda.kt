/*
 * Opens whichever order bottom sheet the view model resolves through a callback. The sheet is
 * shown with that type, or hidden when the type is null. The dialog flag is cleared in both cases.
 */
package parentorderdetail.page

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import com.fensaren.phone_common.order.view.OrderSheetType
import com.fensaren.phone_common.ui.view.BottomSheetHelper
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OpenOrderSheetLambda(
    private val viewModel: ParentOrderDetailViewModel,
    private val scope: CoroutineScope,
    private val sheetState: ModalBottomSheetState,
    private val sheetType: MutableState<OrderSheetType>
) : () -> Unit {
    override fun invoke() {
        viewModel.resolveSheetType { resolvedType ->
            // No sheet type to show: just hide the sheet
            if (resolvedType == null) {
                // ModalBottomSheetState.hide is a suspend call, so it is launched on scope.
                scope.launch { sheetState.hide() }
            } else {
                setSheetType(sheetType, resolvedType)
                scope.launch { BottomSheetHelper.show(sheetState) }
            }
        }
        // This call is outside the callback, so it runs no matter which branch the callback takes.
        viewModel.setDialogVisible(false)
    }
}
