/*
 * Holds automatic tipping settings; charging_value is a String, and every field may be null.
 */
package com.fensaren.data.shop.model

data class PaymentSettingAutomaticTipping(
     val charging_method: String?,
     val charging_value: String?,
     val enable: Boolean?,
     val quorum: Int?
)
