/*
 * Same fields as Tax plus a nullable Int named product_link_quantity.
 */
package com.fensaren.data.shop.model

data class TaxInfo(
    val id: String?,
    val is_default: Boolean?,
    val name: String?,
    val product_link_quantity: Int?,
    val rate: String?
)
