/*
 * Pairs an on/off flag with a nullable list of flow status strings.
 */
package com.fensaren.data.shop.model

data class MealPrepareSetting(
    val flow_status: List<String>?,
    val is_open: Boolean?
)
