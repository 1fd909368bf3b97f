/*
 * Closes the split-checkout dialog by clearing its visibility flag, leaving the pending operation
 * and the sheet untouched.
 */
package com.fensaren.phone_table.table_detail.ui.view

import com.fensaren.phone_table.table_detail.view_model.TableDetailViewModel

class DismissDialogAction(private val viewModel: TableDetailViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.splitCheckoutDialogVisible.value = false
    }
}
