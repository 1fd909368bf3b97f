/*
 * Closes the cancel dialog, then posts an event naming the transfer page to the view model's event
 * flow.
 */
package com.fensaren.phone_table.table_detail.ui.view

import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_table.table_detail.view_model.TableDetailViewModel

class TransferNavigationAction(private val viewModel: TableDetailViewModel): () -> Unit {
    override fun invoke() {
        // The dialog flag is cleared before the event is posted.
        viewModel.cancelDialogVisible = false
        viewModel.eventFlow.value =
            EventModel(event = "table_detail_page_to_transfer_page")
    }

}
