/*
 * Adds a check for whether a dish setting uses big buttons.
 */
@file:JvmName("DishSettingModelKt")

package com.fensaren.data.dish.model

fun DishSettingModel.isBigStyle(): Boolean {
    // Only an exact lowercase "big" matches; "Big" or blank gives false.
    return button_size == "big"
}
