/*
 * Combines fare, validity period, country, id and global flag; all fields default, allowing
 * no-argument construction.
 */
package com.fensaren.data.subscription.model

data class ProductPriceList(
    var applicable_country: String = "",
    var fare: ProductPriceFare = ProductPriceFare(),
    var id: String = "",
    var is_applicable_global: Boolean = false,
    var validity_period: ProductPriceValidityPeriod = ProductPriceValidityPeriod()
)
