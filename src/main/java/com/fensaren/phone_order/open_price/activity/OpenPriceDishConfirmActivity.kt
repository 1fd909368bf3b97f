/*
 * Screen opened through the ARouter path below with an order_id argument; it hands that id to the
 * view model and then shows the Compose content held by OpenPriceDishConfirmComposables.
 */
package com.fensaren.phone_order.open_price.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_order.open_price.view_model.OpenPriceDishConfirmViewModel

@Route(path = "/phone_order/open_price_dish_confirm")
class OpenPriceDishConfirmActivity(
    @Autowired(name = "order_id") @JvmField var orderId: String? = ""
) : Hilt_OpenPriceDishConfirmActivity() {

    private val viewModel: OpenPriceDishConfirmViewModel by viewModels()

    /**
     * A null orderId skips initPage, but the empty-string default is still passed on; initPage
     * runs again whenever the activity is recreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 初始化页面数据
        orderId?.let { viewModel.initPage(it) }

        // 设置页面内容
        setContent(content = OpenPriceDishConfirmComposables.content)
    }
}
