/*
 * Pairs an id and shop_id with an Item, all defaulted.
 */
package com.fensaren.data.dish.model

data class DishUpdateModel (var id: String = "", var item: Item = Item(), var shop_id: String = "")
