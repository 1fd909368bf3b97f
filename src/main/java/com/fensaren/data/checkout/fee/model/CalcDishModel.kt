/*
 * Describes a dish's regular and card prices, with and without tax and discount, and reads them
 * through extension getters. Each getter returns the regular price unless asked for the card
 * price. It returns the card price only when dual pricing is on and that card value is set, and
 * zero otherwise. Null-tolerant helpers on CalcDiscountAmountResult give its discount or zero, and
 * build a localized discount label.
 */
package com.fensaren.data.checkout.fee.model

import com.blankj.utilcode.util.StringUtils
import com.fensaren.module_data.R
import app.format.MoneyFormatter

/**
 * The share fraction defaults to 0/1 here, unlike the 0/0 defaults in
 * CalcDiscountTaxAmountDishModel.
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

fun CalcDishModel.getPriceTax(isCardPrice: Boolean = false): Long {
    return if (isCardPrice) {
        if (dualPriceEnable && price_tax_card != null) price_tax_card!! else 0L
    } else {
        price_tax
    }
}

fun CalcDishModel.getPriceWithoutTax(isCardPrice: Boolean = false): Long {
    return if (isCardPrice) {
        if (dualPriceEnable && price_without_tax_card != null) price_without_tax_card!! else 0L
    } else {
        price_without_tax
    }
}

fun CalcDishModel.getPriceTaxDiscount(isCardPrice: Boolean = false): Long {
    return if (isCardPrice) {
        if (dualPriceEnable && price_tax_discount_card != null) price_tax_discount_card!! else 0L
    } else {
        price_tax_discount
    }
}

fun CalcDishModel.getPriceWithoutTaxDiscount(isCardPrice: Boolean = false): Long {
    return if (isCardPrice) {
        if (dualPriceEnable && price_without_tax_discount_card != null) price_without_tax_discount_card!! else 0L
    } else {
        price_without_tax_discount
    }
}
fun CalcDiscountAmountResult?.getDiscount(): Long {
    return this?.discount ?: 0
}

fun CalcDiscountAmountResult?.getDiscountName(num: Double = 100.0): String {
    // A null result or an "amount" type gets the bare label with no rate.
    return if (this == null || discountType == "amount") {
        StringUtils.getString(R.string.pay_order_discount)
    } else {
        "${StringUtils.getString(R.string.pay_order_discount)}(${MoneyFormatter.formatHideTailZero(discountRate * num)}%)"
    }
}
