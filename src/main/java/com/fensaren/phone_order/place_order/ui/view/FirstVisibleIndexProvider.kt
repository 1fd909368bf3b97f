package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.foundation.lazy.LazyListState

/**
 * `() -> Int` 实现：返回 LazyListState 当前首个可见 item 的下标。
 */
class FirstVisibleIndexProvider(private val state: LazyListState) : () -> Int {
    /**
     * Reads state on every call and never caches, so callers get the current index.
     */
    override fun invoke(): Int = state.firstVisibleItemIndex
}
