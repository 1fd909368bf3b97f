/*
 * Same shape as SelectKitchenTabAction, but it passes "order" to printReceipt, so the order
 * receipt is requested before hiding.
 */
package app.historyonlineorderdetail.ui

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_order.history_online_order_detail.view_model.HistoryOnlineOrderDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 打印订单并隐藏底部弹窗
 */
class SelectOrderTabAction(
    private val model: HistoryOnlineOrderDetailViewModel,
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState,
) : () -> Unit {
    /**
     * hide() runs in a launched coroutine, so invoke returns without waiting for the sheet
     * animation to finish.
     */
    override fun invoke() {
        // 打印订单
        model.printReceipt("order")
        // 隐藏底部弹窗
        scope.launch { state.hide() }
    }
}
