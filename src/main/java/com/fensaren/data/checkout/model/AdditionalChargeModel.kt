/*
 * Describes one extra charge; every field has a default, so it can be built empty, and it is
 * Serializable.
 */
package com.fensaren.data.checkout.model

import java.io.Serializable

data class AdditionalChargeModel(
    var amount: Long = 0,
    var name: String = "",
    var enum: String = "",
    var deleteDisable: Boolean = false,
    var subCharge: String = ""
) : Serializable {
}
