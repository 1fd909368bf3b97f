/*
 * Per-dish inputs for discount tax calculation; the quantity-share numerator and denominator both
 * default to zero.
 */
package com.fensaren.data.checkout.fee.model

data class CalcDiscountTaxAmountDishModel(
    var quantity: Int,
    var priceTax: Long,
    var special_discount: SpecialDiscountModel?,
    var beforeTax: Long,
    var share_quantity_denominator: Int = 0,
    var share_quantity_numerator: Int = 0
)
