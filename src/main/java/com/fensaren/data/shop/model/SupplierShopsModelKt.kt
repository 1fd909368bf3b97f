/*
 * Checks whether every shop shares the first shop's timezone; an empty list yields true.
 */
package com.fensaren.data.shop.model

fun List<SupplierShopsItemModel>.isAllTheSameTimezone(): Boolean {
    val firstTimeZone = this.firstOrNull()?.timezone_setting?.timezone
    return this.all {
        // Null timezones compare equal, so shops that all lack a setting count as matching.
        it.timezone_setting?.timezone == firstTimeZone
    }
}
