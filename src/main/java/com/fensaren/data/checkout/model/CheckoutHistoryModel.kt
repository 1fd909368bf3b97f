/*
 * Extension helpers over checkout and order models: a fare version check, fraction arithmetic on
 * ShareQuantity, dish tax detection, package fee and named additional cost lookups in the card or
 * cash price entry, and quantity text for a Value.
 */
package com.fensaren.data.checkout.model

import util.isTrue

/**
 * One checkout of an order, as the checkout history lists it.
 */
data class CheckoutHistoryModel(
    val checkout_record_id: String? = null,
    val fare: OrderFare? = null,
    val amount: Long? = null,
    val pay_channel: String? = null,
    val create_at: Long? = null
)

fun CheckoutHistoryModel?.isFeeV2(): Boolean =
    this?.fare?.version == "v2"

/**
 * Euclid's method, e.g. gcd(6, 4) goes to gcd(4, 2) and then gcd(2, 0), giving 2.
 */
private fun gcd(a: Int, b: Int): Int = if (b != 0) gcd(b, a % b) else a

/**
 * Reduces the receiver's own fields in place and also returns a new reduced copy.
 */
fun ShareQuantity.simplified(): ShareQuantity {
    val gcd = gcd(numerator, denominator)
    numerator /= gcd
    denominator /= gcd
    return ShareQuantity(numerator, denominator)
}

/**
 * Cross-multiplies and then reduces, e.g. 1/2 + 1/3 gives 5/6.
 */
operator fun ShareQuantity.plus(other: ShareQuantity): ShareQuantity {
    val denominator = this.denominator * other.denominator
    val numerator = (this.numerator * other.denominator) + (other.numerator * this.denominator)
    return ShareQuantity(numerator, denominator).simplified()
}

/**
 * Multiplies by the reciprocal without reducing, e.g. 1/2 ÷ 3/4 gives 4/6.
 */
operator fun ShareQuantity.div(other: ShareQuantity): ShareQuantity {
    return ShareQuantity(numerator * other.denominator, denominator * other.numerator)
}

/**
 * For 7/3 the remainder part is 1/3 and integerPart gives 2.
 */
fun ShareQuantity.decimalPart(): ShareQuantity {
    return ShareQuantity(numerator % denominator, denominator)
}

fun ShareQuantity.integerPart(): Int {
    return numerator / denominator
}

fun DishesItem.hasDishTax(): Boolean {
    // A non-empty taxes list takes precedence, and the single tax is used only otherwise.
    return if (fare.taxes?.isNotEmpty().isTrue()) {
        fare.taxes?.any { !it.rate.isNullOrEmpty() && it.rate != "0" && it.rate != "0.0" } == true
    } else {
        fare.tax?.rate?.isNotEmpty().isTrue() && fare.tax?.rate != "0" && fare.tax?.rate != "0.0"
    }
}

fun OrderFare.getPackageFee(isUseCardPrice: Boolean = false): Long? {
    return if (isUseCardPrice) {
        // Falls back to the fare's own package_fee when no matching entry exists or its fee is
        // null.
        this.dual_price_list?.find { it.type == "card_price" }?.package_fee ?:
            this.package_fee
    } else {
        this.dual_price_list?.find { it.type == "cash_price" }?.package_fee ?:
            this.package_fee
    }
}

fun OrderFare.getAdditionalCostsCalculateMethod(
    name: String,
    isUseCardPrice: Boolean = false
): AdditionalCostsList? {
    // Unlike getPackageFee, this gives null rather than a fare-level fallback.
    return if (isUseCardPrice) {
        this.dual_price_list
            ?.find { it.type == "card_price" }
            ?.additional_costs
            ?.find { it.name == name }
    } else {
        this.dual_price_list
            ?.find { it.type == "cash_price" }
            ?.additional_costs
            ?.find { it.name == name }
    }
}

fun Value.getQuantity(): Int {
    return this.single_serving_quantity ?: this.quantity ?: 1
}

fun Value.getQuantityString(): String {
    // A single_serving_quantity of 1 yields a non-null empty string, so quantity is not consulted.
    return this.single_serving_quantity?.let {
        if (it > 1) " \u00d7$it" else ""
    } ?: this.quantity?.let {
        if (it > 1) " \u00d7$it" else ""
    } ?: ""
}
