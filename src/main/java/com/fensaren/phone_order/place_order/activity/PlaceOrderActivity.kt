/*
 * Hosts the place-order screen. Route arguments are held in the activity's fields. onCreate shows
 * the Compose page and then passes those arguments to the Hilt-provided view model through
 * initData.
 */
package com.fensaren.phone_order.place_order.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.data.shop.model.DeliveryPlatformModel
import com.fensaren.phone_common.table.model.ChooseSeatItemModel
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import dagger.hilt.android.AndroidEntryPoint
import app.order.page.PlaceOrderPage

@Route(path = "/phone_order/place_order")
@AndroidEntryPoint
class PlaceOrderActivity(
    @JvmField
    @Autowired(name = "table_id")
    var table_id: String = "",

    @JvmField
    @Autowired(name = "table_name")
    var table_name: String = "",

    @JvmField
    @Autowired(name = "people_dining_number")
    var people_dining_number: Int = -1,

    @JvmField
    @Autowired(name = "platform")
    var platform: DeliveryPlatformModel? = null,

    @JvmField
    @Autowired(name = "order_type")
    var order_type: String = "",

    @JvmField
    @Autowired(name = "order_id")
    var order_id: String = "",

    @JvmField
    @Autowired(name = "seat_list")
    var seat_list: ArrayList<ChooseSeatItemModel>? = null
): Hilt_PlaceOrderActivity() {

    /**
     * The view model is created lazily on first access and scoped to this activity, so it survives
     * configuration changes.
     */
    val viewModel by viewModels<PlaceOrderViewModel>()

    /**
     * 将路由参数传给 ViewModel 初始化
     */
    fun submitOrder() {
        // -1 is the default that means no diner count was passed, so it is sent as null; for
        // example, 4 is passed as 4 and -1 as null.
        viewModel.initData(
            table_id, table_name,
            if (people_dining_number == -1) null else people_dining_number,
            order_type, platform, order_id, seat_list
        )
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContent {
            PlaceOrderPage()
        }
        // This runs on every onCreate, including recreation after a configuration change, so
        // initData can be called more than once on the same view model.
        submitOrder()
    }
}
