/*
 * Collects events from the transfer view model's flow and closes the hosting activity with a
 * success result when one specific close event arrives.
 */
package com.fensaren.phone_table.transfer.activity

import android.app.Activity
import com.fensaren.phone_common.model.EventModel
import kotlinx.coroutines.flow.FlowCollector

class CloseEventCollector(private val activity: OrderTransferActivity) : FlowCollector<EventModel<String>?> {
    // Finishes the page with RESULT_OK once the close event arrives.
    override suspend fun emit(value: EventModel<String>?) {
        // Null emissions and every other event name are ignored, so the screen stays open.
        if (value?.event == "table_detail_page_to_transfer_close_page") {
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }
    }
}
