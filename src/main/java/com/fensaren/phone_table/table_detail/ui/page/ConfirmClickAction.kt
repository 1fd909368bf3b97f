/*
 * Click handler that calls confirm() only when the selection is non-empty, so an empty selection
 * is never confirmed.
 */
package com.fensaren.phone_table.table_detail.ui.page

import com.fensaren.phone_table.table_detail.view_model.MoveDishSelectDishViewModel

/**
 * 确认按钮点击操作
 */
internal class ConfirmClickAction(private val viewModel: MoveDishSelectDishViewModel) : () -> Unit {
    override fun invoke() { if (viewModel.selectedDishes().isNotEmpty()) viewModel.confirm() }
}
