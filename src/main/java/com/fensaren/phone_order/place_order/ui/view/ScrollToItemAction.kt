/*
 * Moves the dish list to a category's first item. The view model maps the category name to an
 * index, and the list state then jumps to that index.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.foundation.lazy.LazyListState
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * `suspend CoroutineScope.() -> Unit` 实现：根据分类名滚动到该分类首项。
 */
class ScrollToItemAction(
    private val state: LazyListState,
    private val viewModel: PlaceOrderViewModel,
    private val category: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val index = viewModel.getCategoryIndex(category)
        // scrollToItem jumps without animation and suspends until the list has moved.
        state.scrollToItem(index)
    }
}
