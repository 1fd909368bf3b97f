/*
 * Holds a shop's shift settings; Gson matches the unannotated fields by their property names.
 */
package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

data class ShiftSettingModel(
    val is_hide_amount_in_cash_box: Boolean?,
    val shop_id: String?,
    val regular_settlement_setting: ShiftSettlementSettingModel?,
    val is_all_employees_use_same_shift: Boolean?,
    val is_hide_sensitive_info: Boolean?,
    @SerializedName("cash_register_counting")
    val cashRegisterCounting: CashCounting?
)
