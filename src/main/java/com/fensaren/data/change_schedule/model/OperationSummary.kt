/*
 * Holds a summary of operations as read from JSON: for each kind of operation, a count and a
 * total, plus lists of items for four of those kinds. Gson maps each snake_case key to its field
 * through @SerializedName, so a Kotlin property can be renamed without touching the JSON, while
 * changing a key string breaks that mapping.
 */
package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable with a null default, so a key missing from the JSON, or sent as null,
 * leaves its field null, which is distinct from a zero count. Counts are Int and totals are Long,
 * paired for each of nine kinds; only discount, voucher, fee exemption and tax exemption also
 * carry item lists.
 */
data class OperationSummary(
    // Amount & Count
    @SerializedName("cancel_order_count") val cancelOrderCount: Int? = null,
    @SerializedName("cancel_order_total") val cancelOrderTotal: Long? = null,
    @SerializedName("cancel_product_count") val cancelProductCount: Int? = null,
    @SerializedName("cancel_product_total") val cancelProductTotal: Long? = null,
    @SerializedName("discount_count") val discountCount: Int? = null,
    @SerializedName("discount_total") val discountTotal: Long? = null,
    @SerializedName("fee_exemption_count") val feeExemptionCount: Int? = null,
    @SerializedName("fee_exemption_total") val feeExemptionTotal: Long? = null,
    @SerializedName("order_reassignment_count") val orderReassignmentCount: Int? = null,
    @SerializedName("order_reassignment_total") val orderReassignmentTotal: Long? = null,
    @SerializedName("refund_count") val refundCount: Int? = null,
    @SerializedName("refund_total") val refundTotal: Long? = null,
    @SerializedName("tax_exemption_count") val taxExemptionCount: Int? = null,
    @SerializedName("tax_exemption_total") val taxExemptionTotal: Long? = null,
    @SerializedName("temporary_charge_count") val temporaryChargeCount: Int? = null,
    @SerializedName("temporary_charge_total") val temporaryChargeTotal: Long? = null,
    @SerializedName("voucher_count") val voucherCount: Int? = null,
    @SerializedName("voucher_total") val voucherTotal: Long? = null,

    // Special Case Items
    @SerializedName("discount_items") val discountItems: List<SpecialCaseItemModel>? = null,
    @SerializedName("voucher_items") val voucherItems: List<SpecialCaseItemModel>? = null,
    @SerializedName("fee_exemption_items") val feeExemptionItems: List<SpecialCaseItemModel>? = null,
    @SerializedName("tax_exemption_items") val taxExemptionItems: List<SpecialCaseItemModel>? = null,
)
