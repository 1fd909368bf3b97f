/*
 * Gson model of one shift settlement report. Every field is nullable, and shift_list and
 * order_discount_list may also hold null entries. The JSON key custom_texts maps to customTexts.
 */
package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

data class ShiftSettlementModel(
    val shop_id: String?,
    val creator_id: String?,
    val creator: String?,
    val times: ShiftSettlementTimeModel?,
    val amount_summary: ShiftSettlementAmountModel?,
    val quantity_summary: ShiftSettlementQuantityModel?,
    val shift_list: List<ShiftInfoItemModel?>?,
    val duration: Long?,
    val order_discount_list: List<ShiftOrderDiscountStatistics?>?,
    val report_number: String?,
    @SerializedName("custom_texts")
    val customTexts: List<CustomTexts>?,
)
