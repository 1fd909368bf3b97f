package com.fensaren.phone_checkout.split_order.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.fensaren.phone_checkout.split_order.activity.SplitOrderActivity
import com.fensaren.phone_checkout.split_order.model.SplitOrderResultModel

/**
 * Opens the split page for an order id, showing the amount still payable; the page returns the
 * split it made under "split_order_result", null when it was left without one.
 */
class SplitOrderContract(private val payable: Long) : ActivityResultContract<String, SplitOrderResultModel?>() {
    override fun createIntent(context: Context, input: String): Intent =
        Intent(context, SplitOrderActivity::class.java).putExtra("order_id", input).putExtra("payable", payable)

    override fun parseResult(resultCode: Int, intent: Intent?): SplitOrderResultModel? =
        if (resultCode == Activity.RESULT_OK) intent?.getSerializableExtra("split_order_result") as? SplitOrderResultModel else null
}
