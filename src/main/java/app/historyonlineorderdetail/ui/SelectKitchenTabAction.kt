/*
 * Callback for the kitchen choice in the sheet: it requests a kitchen receipt print and then
 * dismisses the sheet.
 */
package app.historyonlineorderdetail.ui

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_order.history_online_order_detail.view_model.HistoryOnlineOrderDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 打印厨房单并隐藏底部弹窗
 */
class SelectKitchenTabAction(
    private val model: HistoryOnlineOrderDetailViewModel,
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState,
) : () -> Unit {
    /**
     * printReceipt runs synchronously before the hide coroutine is launched, so the print is
     * requested even if the scope is already cancelled and the sheet stays open.
     */
    override fun invoke() {
        // 打印厨房
        model.printReceipt("kitchen")
        // 隐藏底部弹窗
        scope.launch { state.hide() }
    }
}
