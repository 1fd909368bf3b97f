package com.fensaren.data.dish.model

/** A menu category as the order menu lists it: its id and name. */
data class DishesCategory(
    val id: String,
    val name: String,
)
