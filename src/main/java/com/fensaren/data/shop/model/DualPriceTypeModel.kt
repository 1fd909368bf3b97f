/*
 * Pay channel entry whose id and name default to empty and cannot be null, while price_type can.
 */
package com.fensaren.data.shop.model

data class DualPriceTypeModel(
    val id: String = "",
    val name: String = "",
    val price_type: String? = ""
)
