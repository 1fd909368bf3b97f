/*
 * Callback that clears the view model's print-success flag when invoked; the failure flag is left
 * unchanged.
 */
package app.historyonlineorderdetail.ui

import com.fensaren.phone_order.history_online_order_detail.view_model.HistoryOnlineOrderDetailViewModel

internal class ResetSecondFlagAction(private val viewModel: HistoryOnlineOrderDetailViewModel): () -> Unit {
    override fun invoke() {
        viewModel.printSuccessState.value = false
    }

}
