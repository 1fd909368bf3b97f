/*
 * Holds one payment channel's settings; every field is nullable, so callers must null-check each,
 * even sub_charge.
 */
package com.fensaren.data.shop.model

data class PayChannel(
    val dual_price_type: String?,
    val enum: String?,
    val id: String?,
    val is_collect_payment_info: Boolean?,
    val is_enum: Boolean?,
    val is_open: Boolean?,
    val is_support_manual_card: Boolean?,
    val method_enum: String?,
    val name: String?,
    val sub_charge: SubCharge?
)
