package com.fensaren.data.order.model.detail_v2

/**
 * The fare of one dish line: its totals, its tax, and the taxes by name.
 */
data class DishesFare(
    var sub_total: Long? = null,
    var receivable_total: Long? = null,
    var special_discount_total: Long? = null,
    var tax: TaxModel? = null,
    var taxes: List<TaxesModel>? = null
)
