/*
 * Screen reached through the route path that receives an order id and status as routed arguments,
 * hands them to OnlineOrderDetailViewModel to fetch the order detail, then shows
 * OnlineOrderDetailPage in Compose; each argument stays an empty string unless routing fills it.
 */
package com.fensaren.phone_order.online_order.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity
import com.fensaren.phone_order.online_order.view_model.OnlineOrderDetailViewModel
import app.order.compose.OnlineOrderDetailPage
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
@Route(path = "/phone_order/online_order_detail")
class OnlineOrderDetailActivity(
    @Autowired(name = "order_id")
    @JvmField
    var orderId: String = "",

    @Autowired(name = "order_status")
    @JvmField
    var orderStatus: String = ""
) : Hilt_OnlineOrderDetailActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The viewModels delegate ties the model to this activity, so after recreation the same
        // instance is returned and the load below runs again on it.
        val model: OnlineOrderDetailViewModel by viewModels()
        model.loadOrderDetail(orderId, orderStatus)
        setContent {
            OnlineOrderDetailPage()
        }
    }
}
