/*
 * Shows the detail screen of a past online order, opened through the router path below. The router
 * fills orderId and backMain from the extras "order_id" and "back_main", or leaves the defaults ""
 * and false. onCreate renders the Compose page, asks the view model to load that order and then
 * watches its events. Only a failed order cancel produces a toast.
 */
package com.fensaren.phone_order.history_online_order_detail.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity
import com.fensaren.phone_order.R
import com.fensaren.phone_order.history_online_order_detail.view_model.HistoryOnlineOrderDetailViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import app.historyonlineorderdetail.ui.HistoryOnlineOrderDetailPage

@Route(path = "/phone_order/history_online_order_detail")
@AndroidEntryPoint
class HistoryOnlineOrderDetailActivity(
    @Autowired(name = "order_id")
    @JvmField
    var orderId: String = "",

    @Autowired(name = "back_main")
    @JvmField
    var backMain: Boolean = false,
) : Hilt_HistoryOnlineOrderDetailActivity() {

    val viewModel by viewModels<HistoryOnlineOrderDetailViewModel>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // backMain is handed to the page unchanged; false unless the caller set "back_main".
            HistoryOnlineOrderDetailPage(backMain)
        }
        // Loading starts after setContent, so the page first renders before the order data
        // arrives.
        viewModel.initPage(orderId)
        lifecycleScope.launch {
            // collect suspends for as long as lifecycleScope lives; null events and any event
            // other than "order_cancel_failed" are ignored.
            viewModel.eventFlow.collect { event ->
                if (event?.event == "order_cancel_failed") {
                    Toast.makeText(
                        this@HistoryOnlineOrderDetailActivity,
                        getString(R.string.common_fail),
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            }
        }
    }
}
