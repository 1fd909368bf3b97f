/*
 * Passes the order id, table number and table id to Tracker.instance.printReceipt, then clears the
 * cancelDialogVisible flag.
 */
package com.fensaren.phone_table.table_detail.ui.view

import android.app.Activity
import com.fensaren.phone_table.table_detail.view_model.TableDetailViewModel
import t6.Tracker

class PrintReceiptAction(
    private val activity: Activity,
    private val viewModel: TableDetailViewModel
): () -> Unit {
    override fun invoke() {
        // A missing level anywhere in the table detail state falls back to an empty string, so the
        // call still runs when no detail is loaded.
        val id = viewModel.tableDetailState.value?.id?:""
        val tableNum = viewModel.tableDetailState.value?.table?.table_num?:""
        val tableId = viewModel.tableDetailState.value?.table?.table_id?:""
        Tracker.instance.printReceipt(activity, id, tableNum, tableId)
        viewModel.cancelDialogVisible = false
    }

}
