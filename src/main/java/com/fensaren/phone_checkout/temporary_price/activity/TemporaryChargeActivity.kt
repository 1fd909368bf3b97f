/*
 * Hosts the temporary charge page and seeds its view model with the charges passed in the intent
 * under "temporary_charge".
 */
package com.fensaren.phone_checkout.temporary_price.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import app.checkout.temporarycharge.TemporaryChargePage
import com.fensaren.phone_checkout.temporary_price.model.AdditionalCharges
import com.fensaren.phone_checkout.temporary_price.view_model.TemporaryChargeViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class TemporaryChargeActivity : Hilt_TemporaryChargeActivity() {
    val viewModel: TemporaryChargeViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Charges are loaded only on a fresh start; after a recreation, the retained view model
        // keeps the edited charges instead of the intent's originals.
        if (savedInstanceState == null) {
            (intent.getSerializableExtra("temporary_charge") as? AdditionalCharges)?.let { viewModel.loadCharges(it.additionalCharges) }
        }
        setContent { TemporaryChargePage() }
    }
}
