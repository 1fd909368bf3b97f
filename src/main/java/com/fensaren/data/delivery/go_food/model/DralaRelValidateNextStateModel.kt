/*
 * Carries a state, destination and timer in seconds; each is nullable and defaults to null.
 */
package com.fensaren.data.delivery.go_food.model

data class DralaRelValidateNextStateModel(
    var state: String? = null,
    var destination: String? = null,
    var timer_in_seconds: Int? = null
)
