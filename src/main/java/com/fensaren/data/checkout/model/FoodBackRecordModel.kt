/*
 * Wraps the nullable list of dish lines for one food-back record.
 */
package com.fensaren.data.checkout.model

data class FoodBackRecordModel(
    val dishes_items: List<FoodBackRecordDishModel>?,
)
