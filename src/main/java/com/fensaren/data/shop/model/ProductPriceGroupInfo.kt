/*
 * Holds two nullable group id strings for a product price, with no defaults.
 */
package com.fensaren.data.shop.model

data class ProductPriceGroupInfo(
    val apple_group_id: String?,
    val google_group_id: String?
)
