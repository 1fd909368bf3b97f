package com.fensaren.data.delivery.common.model

/**
 * A point on the map; both values default to 0.
 */
data class Coordinate(
    var latitude: Double? = 0.0,
    var longitude: Double? = 0.0
)
