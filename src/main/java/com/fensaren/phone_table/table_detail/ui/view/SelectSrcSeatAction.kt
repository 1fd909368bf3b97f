/*
 * Sends the chosen seat items to the Tracker under the "select_src_seat" event, then clears the
 * cancelDialogVisible flag.
 */
package com.fensaren.phone_table.table_detail.ui.view

import com.fensaren.phone_table.table_detail.view_model.TableDetailViewModel
import t6.Tracker

class SelectSrcSeatAction(private val viewModel: TableDetailViewModel): () -> Unit {
    override fun invoke() {
        // The new ArrayList copies the items, so the tracker receives a snapshot.
        Tracker.instance.trackEvent(ArrayList(viewModel.chooseSeatItems), null,"select_src_seat")
        viewModel.cancelDialogVisible = false
    }

}
