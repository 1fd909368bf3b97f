/*
 * Function object that, each time it is invoked, asks the view model to cancel the order through
 * orderCancel.
 */
package app.historyonlineorderdetail.ui

import com.fensaren.phone_order.history_online_order_detail.view_model.HistoryOnlineOrderDetailViewModel

/**
 * 取消订单
 */
class RefreshOrderAction(private val model: HistoryOnlineOrderDetailViewModel) : () -> Unit {
    override fun invoke() {
        model.orderCancel()
    }
}
