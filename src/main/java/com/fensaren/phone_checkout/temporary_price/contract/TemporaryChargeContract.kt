package com.fensaren.phone_checkout.temporary_price.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.fensaren.phone_checkout.temporary_price.activity.TemporaryChargeActivity
import com.fensaren.phone_checkout.temporary_price.model.AdditionalCharges

/**
 * Opens the temporary charge page with the current charges under "temporary_charge"; the page
 * returns the edited charges under the same key, null when it was left without a result.
 */
class TemporaryChargeContract : ActivityResultContract<AdditionalCharges, AdditionalCharges?>() {
    override fun createIntent(context: Context, input: AdditionalCharges): Intent =
        Intent(context, TemporaryChargeActivity::class.java).putExtra("temporary_charge", input)

    override fun parseResult(resultCode: Int, intent: Intent?): AdditionalCharges? =
        if (resultCode == Activity.RESULT_OK) intent?.getSerializableExtra("temporary_charge") as? AdditionalCharges else null
}
