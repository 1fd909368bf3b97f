/*
 * Holds whether configuring is allowed and a list of options, empty by default.
 */
package com.fensaren.data.delivery.go_food.model

data class AcceptanceMode(
    var authorized_to_configure: Boolean = false,
    var options: List<Option> = listOf()
)
