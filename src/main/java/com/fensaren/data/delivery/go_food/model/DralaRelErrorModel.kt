/*
 * Holds one error's code, message and title, each nullable and null by default.
 */
package com.fensaren.data.delivery.go_food.model

data class DralaRelErrorModel(
    var code: String? = null,
    var message: String? = null,
    var message_title: String? = null
)
