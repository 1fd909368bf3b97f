/*
 * Callback that clears the view model's print-failure flag when invoked, usable wherever a () ->
 * Unit is expected.
 */
package app.historyonlineorderdetail.ui

import com.fensaren.phone_order.history_online_order_detail.view_model.HistoryOnlineOrderDetailViewModel

internal class ResetFlagAction(private val viewModel: HistoryOnlineOrderDetailViewModel):()->Unit {
    override fun invoke() {
        viewModel.printFailureState.value = false
    }

}
