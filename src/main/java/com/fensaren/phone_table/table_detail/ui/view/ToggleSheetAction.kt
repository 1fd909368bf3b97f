/*
 * Flips the cancelDialogVisible flag, so each call opens it when it is closed and closes it when
 * it is open.
 */
package com.fensaren.phone_table.table_detail.ui.view

import com.fensaren.phone_table.table_detail.view_model.TableDetailViewModel

class ToggleSheetAction(private val viewModel: TableDetailViewModel): () -> Unit {
    override fun invoke() {
        viewModel.cancelDialogVisible = !viewModel.cancelDialogVisible
    }
}
