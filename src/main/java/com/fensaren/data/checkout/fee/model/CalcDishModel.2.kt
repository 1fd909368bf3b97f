package com.fensaren.data.checkout.fee.model

import com.blankj.utilcode.util.StringUtils
import com.fensaren.module_data.R
import app.format.MoneyFormatter

/**
 * Card prices apply only when dualPriceEnable is set; otherwise, or when the card field is null,
 * this returns 0, not the regular price. The getters below follow the same rule.
 */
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

/**
 * A null result or an "amount" discount gets the bare label; otherwise the rate is scaled by num,
 * e.g. 0.15 × 100 shows "(15%)".
 */
fun CalcDiscountAmountResult?.getDiscountName(num: Double = 100.0): String {
    return if (this == null || discountType == "amount") {
        StringUtils.getString(R.string.pay_order_discount)
    } else {
        "${StringUtils.getString(R.string.pay_order_discount)}(${MoneyFormatter.instance.formatHideTailZero(discountRate * num)}%)"
    }
}
