/*
 * Room entity holding one named category of dishes within one shop.
 */
package com.fensaren.data.dish.model

import androidx.room.Entity
import androidx.room.TypeConverters
import converters.CategorizedDishesTypeConverters

/**
 * The composite key lets the same category_id repeat across different shop_id values, but not
 * twice in one shop.
 */
@Entity(tableName = "categorized_dishes", primaryKeys = ["category_id", "shop_id"])
@TypeConverters(CategorizedDishesTypeConverters::class)
data class CategorizedDishesModel(
    var shop_id: String = "",
    var category_id: String = "",
    var dishes_list: MutableList<DishesModel>? = null,
    var name: String=""
)
