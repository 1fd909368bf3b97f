/*
 * Counterpart to ClearLoadingFlagAction: each invocation writes true into cancelAllowedState, so
 * the two callbacks together toggle that state.
 */
package app.historyonlineorderdetail.ui

import com.fensaren.phone_order.history_online_order_detail.view_model.HistoryOnlineOrderDetailViewModel

/**
 * 将 cancelAllowedState 置为 true
 */
class SetLoadingFlagTrueAction(private val model: HistoryOnlineOrderDetailViewModel) : () -> Unit {
    override fun invoke() {
        model.cancelAllowedState.value = true
    }
}
