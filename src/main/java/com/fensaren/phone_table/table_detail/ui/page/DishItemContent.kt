/*
 * Draws one dish row by index and skips dishes with a canceled, returned or paid status. Each
 * shown row's select, toggle and remove callbacks are bound to that row's dish.
 */
package com.fensaren.phone_table.table_detail.ui.page

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.fensaren.data.order.model.detail.DishItem
import com.fensaren.phone_table.table_detail.view_model.MoveDishSelectDishViewModel

/**
 * 菜品列表具体内容
 */
internal class DishItemContent(
    private val items: List<DishItem>,
    private val viewModel: MoveDishSelectDishViewModel
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val dish = items[index]
        // 已取消、退菜、已支付的菜品不显示
        if (dish.status == "canceled" || dish.status == "food_back" || dish.status == "paid") return

        // Selection is a key lookup in the selected-dish map, so it relies on DishItem equality.
        // The count is read only for a selected dish and is 0 otherwise.
        val isSelected = viewModel.selectedDishes().containsKey(dish)
        val count = if (isSelected) viewModel.selectedCount(dish) else 0
        MoveDishItem(
            index = index,
            item = dish,
            isSelected = isSelected,
            selectedCount = count,
            onSelect = DishSelectAction(viewModel, dish),
            onToggle = DishToggleAction(viewModel, dish),
            onRemove = DishRemoveAction(viewModel, dish))
    }
}
