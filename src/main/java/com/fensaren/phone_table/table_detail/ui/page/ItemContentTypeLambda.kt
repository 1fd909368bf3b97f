/*
 * Content-type function for the dish list that returns null for every index, so all rows share one
 * type.
 */
package com.fensaren.phone_table.table_detail.ui.page

import com.fensaren.data.order.model.detail.DishItem

/**
 * 列表项 contentType 生成
 */
internal class ItemContentTypeLambda(
    private val items: List<DishItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
