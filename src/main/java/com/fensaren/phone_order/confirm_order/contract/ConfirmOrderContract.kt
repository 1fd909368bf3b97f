/*
 * Launches ConfirmOrderActivity with a Bundle supplied by the caller as its extras, then reads
 * back the names of the sold-out dishes that the activity returns.
 */
package com.fensaren.phone_order.confirm_order.contract

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import com.fensaren.phone_order.confirm_order.activity.ConfirmOrderActivity

class ConfirmOrderContract :
    ActivityResultContract<Bundle, Array<String>>() {
    override fun createIntent(context: Context, input: Bundle): Intent {
        return Intent(context, ConfirmOrderActivity::class.java)
            .putExtras(input)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Array<String> {
        // A missing intent or an absent extra gives an empty array, so callers never get null,
        // whatever the result code is.
        return intent?.getStringArrayExtra("sold_out_dishes") ?: emptyArray()
    }
}
