package com.fensaren.data.change_schedule.model

/**
 * Sales of one dish in a shift. Mutable and fully defaulted, like RefundedDishes.
 */
data class ProductSkuModel(
    var name: String = "",
    var sales_amount: Long = 0,
    var sales_quantity: Long = 0,
)
