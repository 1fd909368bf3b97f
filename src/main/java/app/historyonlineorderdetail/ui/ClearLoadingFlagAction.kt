/*
 * A no-argument function object; each call writes false into the view model's cancelAllowedState,
 * whatever value it held before.
 */
package app.historyonlineorderdetail.ui

import com.fensaren.phone_order.history_online_order_detail.view_model.HistoryOnlineOrderDetailViewModel

/**
 * 将 cancelAllowedState 置为 false
 */
class ClearLoadingFlagAction(
    private val model: HistoryOnlineOrderDetailViewModel,
) : () -> Unit {
    override fun invoke() {
        model.cancelAllowedState.value = false
    }
}
