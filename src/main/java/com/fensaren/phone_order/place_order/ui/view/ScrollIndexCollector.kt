/*
 * Hands each emitted list index to the view model's updateCurrentCategory, so the scroll position
 * drives the highlighted category.
 */
package com.fensaren.phone_order.place_order.ui.view

import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import kotlinx.coroutines.flow.FlowCollector

/**
 * `FlowCollector<Int>` 实现：把可见 item 下标回写到 ViewModel 的当前分类。
 */
class ScrollIndexCollector(private val viewModel: PlaceOrderViewModel) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        viewModel.updateCurrentCategory(value)
    }
}
