/*
 * Remove callback for one row: it keeps the view model and that row's dish and passes the dish to
 * removeDish.
 */
package com.fensaren.phone_table.table_detail.ui.page

import com.fensaren.data.order.model.detail.DishItem
import com.fensaren.phone_table.table_detail.view_model.MoveDishSelectDishViewModel

/**
 * 移除菜品操作
 */
internal class DishRemoveAction(private val viewModel: MoveDishSelectDishViewModel, private val dish: DishItem) : () -> Unit {
    override fun invoke() { viewModel.removeDish(dish) }
}
