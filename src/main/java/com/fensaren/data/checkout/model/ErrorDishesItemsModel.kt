/*
 * Pairs an item id with its spu_name, both defaulting to empty strings.
 */
package com.fensaren.data.checkout.model

data class ErrorDishesItemsModel(
    val item_id:String ="",
    val spu_name:String="",
)
