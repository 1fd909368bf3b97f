/*
 * Holds a latitude and longitude pair, where either value may be null.
 */
package com.fensaren.data.shop.model

data class GeoCoordinate(
    val latitude: Double?,
    val longitude: Double?,
)
