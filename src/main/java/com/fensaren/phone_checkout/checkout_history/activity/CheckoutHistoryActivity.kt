/*
 * Hosts the checkout history of one order. The order id comes from the routing parameter
 * "order_id" or, failing that, the intent extra of the same name. The activity starts the load,
 * and the page reads the same view model instance.
 */
package com.fensaren.phone_checkout.checkout_history.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_checkout.checkout_history.ui.page.CheckoutHistoryPage
import com.fensaren.phone_checkout.checkout_history.view_model.CheckoutHistoryViewModel
import dagger.hilt.android.AndroidEntryPoint

@Route(path = "/phone_checkout/checkout/history")
@AndroidEntryPoint
class CheckoutHistoryActivity(
    @Autowired(name = "order_id")
    @JvmField
    var orderId: String? = null,
) : Hilt_CheckoutHistoryActivity() {
    val viewModel: CheckoutHistoryViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The injected value wins, and the intent extra is read only when it is null.
        orderId = orderId ?: intent.getStringExtra("order_id")
        // This runs on every onCreate, recreation included, so the list is fetched again after a
        // configuration change.
        viewModel.loadHistory(orderId.orEmpty())
        setContent { CheckoutHistoryPage(onBack = { finish() }) }
    }
}
