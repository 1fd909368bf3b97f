/*
 * Turns events from the search table view model into effects on the owning activity: a
 * "move_table_success" event sets RESULT_OK and closes it, and a "toast" event shows a long toast.
 */
package com.fensaren.phone_table.table.activity

import android.app.Activity
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_table.R
import kotlinx.coroutines.flow.FlowCollector

/**
 * Handles the events emitted by the search table view model.
 */
class EventFlowCollector constructor(private val activity: SearchTableActivity) :
    FlowCollector<EventModel<String>?> {


    override suspend fun emit(eventModel: EventModel<String>?) {
        // Null events are dropped, and event names not listed below fall through the when and are
        // ignored.
        if (eventModel == null) return
        when (eventModel.event) {
            "move_table_success" -> {
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
            "toast" -> {
                // Null, empty or whitespace-only text falls back to the common failure string.
                if (eventModel.data.isNullOrBlank()) {
                    ToastUtils.showLong(R.string.common_fail)
                } else {
                    ToastUtils.showLong(eventModel.data)
                }
            }
        }

    }
}
