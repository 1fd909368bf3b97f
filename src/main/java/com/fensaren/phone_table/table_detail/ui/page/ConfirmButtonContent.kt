/*
 * Renders the full-width large confirm button of the move-dish selection page. It is enabled only
 * while the view model reports at least one selected dish, and a click goes to ConfirmClickAction.
 */
package com.fensaren.phone_table.table_detail.ui.page

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_table.R
import com.fensaren.phone_table.table_detail.view_model.MoveDishSelectDishViewModel

/**
 * 确认按钮内容
 */
internal class ConfirmButtonContent(private val viewModel: MoveDishSelectDishViewModel) {
    @Composable
    fun Content() {
        // A new ConfirmClickAction bound to the same view model is built on each call.
        ActionButton(
            modifier = Modifier.fillMaxWidth(),
            text = stringResource(R.string.common_confirm),
            size = ButtonSize.Large,
            enabled = viewModel.selectedDishes().isNotEmpty(),
            onClick = ConfirmClickAction(viewModel)
        )
    }
}
