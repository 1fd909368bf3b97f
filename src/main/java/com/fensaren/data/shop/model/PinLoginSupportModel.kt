/*
 * Holds one mutable flag for PIN login support, false by default.
 */
package com.fensaren.data.shop.model

data class PinLoginSupportModel(
    var is_support: Boolean = false
)
