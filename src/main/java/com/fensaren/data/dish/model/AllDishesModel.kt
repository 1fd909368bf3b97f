/*
 * Wraps a list of categorized dish groups, empty by default.
 */
package com.fensaren.data.dish.model

data class AllDishesModel (var items: List<CategorizedDishesModel> = listOf())
