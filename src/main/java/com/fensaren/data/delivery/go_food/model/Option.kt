/*
 * Selectable option with code, title, description, selected flag and a non-null confirmation.
 */
package com.fensaren.data.delivery.go_food.model

data class Option(
    var code: String = "",
    var confirmation: Confirmation = Confirmation(),
    var description: String = "",
    var selected: Boolean = false,
    var title: String = ""
)
