/*
 * Holds one bill entry as a Gson-mapped data class, with every field nullable.
 */
package com.fensaren.data.checkout.model

import com.google.gson.annotations.SerializedName

/**
 * The bill_index property maps to the JSON key "sort", while the other properties use their own
 * names as keys.
 */
data class BillListItemModel(
    val bill_id: String? = "",
    @SerializedName("sort")
    val bill_index: Long? = 0,
    val additional_cost_list: List<SaveBillAdditionalCostModel>? = null,
    val dishes_item_list: List<SaveBillDishesItemModel>? = null,
    val package_fee: Long? =null,
    val seat_number: String? = null,
    val fee_save_info: FeeSaveInfoModel? = null,
    val edit_at: Long? =null
)
