/*
 * Fills a lazy column with a seat-number header item followed by one item per dish, and each dish
 * row is drawn by DishItemContent. Invoking the builder only runs buildList.
 */
package com.fensaren.phone_table.table_detail.ui.page

import androidx.compose.foundation.lazy.LazyListScope

import com.fensaren.data.order.model.detail.DishItem
import com.fensaren.phone_table.table_detail.view_model.MoveDishSelectDishViewModel

import java.util.ArrayList

/**
 * 列表构建逻辑
 */
internal class MoveDishListBuilder(
    private val dishes: ArrayList<DishItem>,
    private val viewModel: MoveDishSelectDishViewModel
) : (LazyListScope) -> Unit {

        fun buildList(lazyColumn: LazyListScope) {
            lazyColumn.item { SeatNumberHeader(viewModel).run { Content() } }

            // With a null key, rows are keyed by position. The header comes first, so dish index 0
            // sits at list position 1.
            lazyColumn.items(
                count = dishes.size,
                key = null,
                contentType = ItemContentTypeLambda(dishes),
                itemContent = { index -> DishItemContent(dishes, viewModel)(this, index) }
            )
        }

    override fun invoke(lazyColumn: LazyListScope) {
        buildList(lazyColumn)

    }
}
