/*
 * Identifies one dish line for Gson, mapping the JSON key sub_order_id to subOrderId while other
 * keys match field names; every field is nullable.
 */
package com.fensaren.data.checkout.model

import com.google.gson.annotations.SerializedName

data class DishesItemListModel(
    @SerializedName(value="sub_order_id")
    val subOrderId: String? = "",
    val id: String? = "",
    val quantity: Int? = 0,
    val share_quantity: ShareQuantity? = null,
    val special_discount: SpecialDiscountModel? = null,
    val order_discount: Long? = null,
)
