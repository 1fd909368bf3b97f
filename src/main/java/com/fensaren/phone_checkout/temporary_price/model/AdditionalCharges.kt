package com.fensaren.phone_checkout.temporary_price.model

import com.fensaren.data.checkout.model.AdditionalChargeModel
import java.io.Serializable

/**
 * The temporary charges handed between the checkout page and the temporary charge page.
 */
data class AdditionalCharges(val additionalCharges: List<AdditionalChargeModel>) : Serializable
