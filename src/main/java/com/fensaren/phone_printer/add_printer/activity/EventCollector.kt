/*
 * Turns view model events into user feedback. "save_success" shows its data as a long toast and
 * closes the activity, "toast" only shows the toast, and null or other events are ignored.
 */
package com.fensaren.phone_printer.add_printer.activity

import com.blankj.utilcode.util.ToastUtils
import com.fensaren.phone_common.model.EventModel
import kotlinx.coroutines.flow.FlowCollector

/**
 * Event collector.
 */
class EventCollector(
    private val activity: AddPrinterActivity
) : FlowCollector<EventModel<String>?> {
    override suspend fun emit(value: EventModel<String>?) {
        when (value?.event) {
            "save_success" -> {
                ToastUtils.showLong(value.data)
                activity.finish()
            }
            "toast" -> {
                ToastUtils.showLong(value.data)
            }
        }
    }
}
