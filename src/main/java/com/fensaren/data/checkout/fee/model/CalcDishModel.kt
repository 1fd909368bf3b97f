package com.fensaren.data.checkout.fee.model

/**
 * Card prices default to null while regular prices default to 0; the share defaults to 0/1, a zero
 * fraction with a nonzero denominator.
 */
data class CalcDishModel(
    var price_without_tax: Long = 0,
    val price_without_tax_card: Long? = null,
    var price_without_tax_discount: Long = 0,
    var price_without_tax_discount_card: Long? = null,
    var price_tax: Long = 0,
    val price_tax_card: Long? = null,
    var price_tax_discount: Long = 0,
    var price_tax_discount_card: Long? = null,
    var quantity: Int = 0,
    var special_discount_name: String = "",
    var special_discount_type: String = "",
    var share_quantity_denominator: Int = 1,
    var share_quantity_numerator: Int = 0,
    val dualPriceEnable: Boolean = false
)
