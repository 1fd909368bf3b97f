/*
 * Wraps today's hours, defaulting to an empty Today instance rather than null.
 */
package com.fensaren.data.delivery.go_food.model

data class OperationalHours(
    var today: Today? = Today()
)
