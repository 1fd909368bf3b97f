/*
 * Builds a one-line shop address from its location, or an empty string when the location is null.
 */
package com.fensaren.data.shop.model

fun SupplierShopsItemModel.getShopAddress(): String {
    return this.location?.let {
        // Null and blank parts are skipped, so detail "A", null district, city "B" and blank state
        // give "A,B".
        listOf(it.detail, it.district, it.city, it.state).filter { it?.isNotBlank() == true }.joinToString(",")
    } ?: ""
}
