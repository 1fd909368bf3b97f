/*
 * Holds two nullable Long amounts: a tax discount and a discount.
 */
package com.fensaren.data.checkout.fee.model

data class SpecialDiscountModel(var taxDicount: Long?, var discount: Long?) {
}
