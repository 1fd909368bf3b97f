/*
 * Clears the view model's cancelDialogVisible flag; calling it when the flag is already false
 * changes nothing.
 */
package com.fensaren.phone_table.table_detail.ui.view

import com.fensaren.phone_table.table_detail.view_model.TableDetailViewModel

class HideSheetAction(private val viewModel: TableDetailViewModel): () -> Unit {
    override fun invoke() {
        viewModel.cancelDialogVisible = false
    }

}
