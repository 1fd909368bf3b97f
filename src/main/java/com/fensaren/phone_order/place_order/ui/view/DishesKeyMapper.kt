/*
 * Maps an index to key(items[index]), and an index outside items throws IndexOutOfBoundsException.
 */
package com.fensaren.phone_order.place_order.ui.view

import com.fensaren.data.dish.model.DishesModel

private class DishesKeyMapper(
    private val key: (DishesModel) -> Any,
    private val items: List<DishesModel>

) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
