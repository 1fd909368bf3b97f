/*
 * Holds a failed PIN login count and a freeze expiry time, both defaulting to zero.
 */
package com.fensaren.data.shop.model

data class PinLoginErrorTimesModel(
        var errorTimes: Int = 0,
        var freezeTimeExpiredMillis: Long = 0L
)
