/*
 * Splits an address into six nullable strings, from country down to detail and postcode.
 */
package com.fensaren.data.shop.model

data class LocationModel(
    val city: String?,
    val country: String?,
    val detail: String?,
    val district: String?,
    val postcode: String?,
    val state: String?
)
