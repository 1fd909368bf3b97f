/*
 * Maps a list index to a content type by applying contentType to the category at that index.
 */
package com.fensaren.phone_order.place_order.ui.view

import com.fensaren.data.dish.model.DishesCategory

private class CategoryContentTypeMapper(
    private val contentType: (DishesCategory) -> Any?,
    private val items: List<DishesCategory>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
