/*
 * One dish line of a saved bill, where any field may be omitted and defaults to null.
 */
package com.fensaren.data.checkout.model

data class SaveBillDishesItemModel(
    val id: String? = null,
    val quantity: Int? = null,
    val sub_order_id: String? = null,
    val share_quantity: ShareQuantity? = null,
    val special_discount: SpecialDiscountModel? = null
)
