/*
 * Turns a key function over index and dish into one over index alone by looking up items[index].
 */
package com.fensaren.phone_table.table_detail.ui.page

import com.fensaren.data.order.model.detail.DishItem

/**
 * 列表项 key 生成
 */
private class ItemKeyLambda(
    private val key: (Int, DishItem) -> Any,
    private val items: List<DishItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(index, items[index])
}
