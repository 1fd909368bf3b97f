/*
 * Gives a period length as unit and count, plus auto-renewal flag.
 */
package com.fensaren.data.subscription.model

data class ProductPriceValidityPeriod(
    var is_auto_renewal: Boolean = false,
    var time_unit: String = "",
    var value: Int = 0
)
