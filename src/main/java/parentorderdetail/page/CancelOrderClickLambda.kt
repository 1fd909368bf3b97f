/*
 * Handles a tap on the cancel-order action by checking the user's "cancel_order" permission and
 * the order's split-checkout flag, then setting exactly one outcome: the no-permission flag, the
 * split-checkout tip, or the cancel sheet. It only writes view-model or sheet state that the
 * screen observes and shows no UI itself.
 */
package parentorderdetail.page

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.phone_common.order.view.OrderSheetType
import com.fensaren.phone_common.ui.view.BottomSheetHelper
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel
import util.BoolUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class CancelOrderClickLambda(
    private val viewModel: ParentOrderDetailViewModel,
    private val model: PhoneParentOrderDetailModel,
    private val scope: CoroutineScope,
    private val sheetType: MutableState<OrderSheetType>,
    private val sheetState: ModalBottomSheetState
) : () -> Unit {
    override fun invoke() {
        // A null user or null permission list makes this false, so the user is treated as lacking
        // permission.
        val hasCancelOrderPermission =
            (viewModel.user?.permissions?.contains("cancel_order") == true)
        if (hasCancelOrderPermission) {
            // A split-checkout order shows a tip instead of the cancel sheet.
            if (BoolUtils.isTrue(model.flag?.is_split_checkout)) {
                viewModel.showSplitCheckoutTips.value = true
            } else {
                // The sheet type is set before the sheet is shown, so it opens with cancel-order
                // content.
                sheetType.value = OrderSheetType.CancelOrder
                scope.launch { BottomSheetHelper.show(sheetState) }
            }
        } else {
            viewModel.showNoRefundPermission = true
        }
    }

}
