/*
 * Callback that first clears the print-failure flag and then calls
 * PrinterRouter.toConnectPrinter(), for use wherever a () -> Unit is expected.
 */
package app.historyonlineorderdetail.ui

import printer.PrinterRouter
import com.fensaren.phone_order.history_online_order_detail.view_model.HistoryOnlineOrderDetailViewModel

internal class ResetFlagAndLogAction(private val viewModel: HistoryOnlineOrderDetailViewModel):()->Unit {
    override fun invoke() {
        viewModel.printFailureState.value = false
        PrinterRouter.toConnectPrinter()
    }

}
