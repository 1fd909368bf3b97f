/*
 * Hosts the split-order page. It loads the order named by the "order_id" extra on a fresh start
 * and passes the "payable" extra to the page, 0 when absent. Back finishes without setting a
 * result, so SplitOrderContract gets null. Confirm returns RESULT_OK with buildResult() under
 * "split_order_result".
 */
package com.fensaren.phone_checkout.split_order.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.fensaren.phone_checkout.split_order.ui.page.SplitOrderPage
import com.fensaren.phone_checkout.split_order.view_model.SplitOrderViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class SplitOrderActivity : Hilt_SplitOrderActivity() {
    val viewModel: SplitOrderViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipping the load after recreation keeps the split the user has made, since the view
        // model outlives the activity.
        if (savedInstanceState == null) viewModel.loadOrder(intent.getStringExtra("order_id").orEmpty())
        val payable = intent.getLongExtra("payable", 0L)
        setContent {
            // Back leaves the default canceled result in place, and only confirm sets RESULT_OK,
            // which is the one case where the contract parses a result.
            SplitOrderPage(payable, onBack = { finish() }, onConfirm = {
                setResult(Activity.RESULT_OK, Intent().putExtra("split_order_result", viewModel.buildResult()))
                finish()
            })
        }
    }
}
