/*
 * Holds one product price entry: id, country, fare, global flag and validity period, all nullable.
 */
package com.fensaren.data.shop.model

data class ProductPriceInfo(
    val applicable_country: String?,
    val fare: Fare?,
    val id: String?,
    val is_applicable_global: Boolean?,
    val validity_period: ValidityPeriod?
)
