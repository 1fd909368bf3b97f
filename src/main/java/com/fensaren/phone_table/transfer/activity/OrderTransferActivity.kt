/*
 * Hosts the order transfer screen. It reads the order id from the launch intent, shows the shared
 * Compose page, asks the view model to load that order, and then starts listening for the close
 * event.
 */
package com.fensaren.phone_table.transfer.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_table.transfer.viewModel.OrderTransferViewModel
import dagger.hilt.android.AndroidEntryPoint

@Route(path = "/phone_table/order_transfer")
@AndroidEntryPoint
class OrderTransferActivity: Hilt_OrderTransferActivity() {

    val viewModel: OrderTransferViewModel by viewModels()

    fun collectEvent() {
        // Collection pauses while the activity is below CREATED, and lifecycleScope cancels it
        // when the activity is destroyed.
        lifecycleScope.launchWhenCreated {
            viewModel.eventFlow.collect(CloseEventCollector(this@OrderTransferActivity))
        }
    }

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        val orderId = intent.getStringExtra("params_order_id")
        val userId = intent.getStringExtra("params_user_id")
        setContent {
            OrderTransferComposables.instance.contentLambda()
        }
        // If the extra is absent, getStringExtra returns null and loadOrder receives null.
        viewModel.loadOrder(orderId)
        collectEvent()
    }
}
