/*
 * Extension helpers that choose a dish's card or regular amount by isCardPrice, and format tax
 * labels with their rate.
 */
@file:JvmName("FeeV2CalcOrderDiscountResultModelKt")

package com.fensaren.data.checkout.fee.model

import app.format.MoneyFormatter

/**
 * With dual pricing off, a card request gives 0.0; with it on, a missing card price also gives
 * 0.0.
 */
fun FeeV2CalcOrderDiscountDishModel.getDishPriceBeforeTax(isCardPrice: Boolean) =
        if (dualPriceEnable) {
            if (isCardPrice) dishPriceBeforeTaxCard ?: 0.0 else dishPriceBeforeTax
        } else {
            if (isCardPrice) 0.0 else dishPriceBeforeTax
        }

fun CalcTaxModel.getName(): String {
    return "$taxName(${MoneyFormatter.formatHideTailZero(taxRate)}%)"
}

/**
 * Whole rates print without decimals: 8.0 gives "Tax(8%)", while 8.25 gives "Tax(8.25%)".
 */
fun CalcTaxModel.getNameV2(): String {
    return "$taxName(${
        if (taxRate.toInt().toDouble() == taxRate) {
            taxRate.toInt()
        } else {
            taxRate
        }
    }%)"
}

fun FeeV2CalcOrderDiscountDishModel.getSpecialDiscountAmountD(isCardPrice: Boolean): Double {
    return if (dualPriceEnable) {
        if (isCardPrice) special_discount_amount_d_Card ?: 0.0 else special_discount_amount_d
    } else {
        if (isCardPrice) 0.0 else special_discount_amount_d
    }
}

/**
 * Same card/regular choice as above; a null card discount counts as 0.
 */
fun FeeV2CalcOrderDiscountDishModel.getTotalDishDiscount(isCardPrice: Boolean): Long {
    return if (dualPriceEnable) {
        if (isCardPrice) totalDishDiscountCard ?: 0 else totalDishDiscount
    } else {
        if (isCardPrice) 0 else totalDishDiscount
    }
}
