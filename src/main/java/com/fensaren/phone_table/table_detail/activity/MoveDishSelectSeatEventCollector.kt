/*
 * Finishes the seat screen when an app bus event named "move_dish_event_success" arrives and
 * ignores all other events.
 */
package com.fensaren.phone_table.table_detail.activity

import com.fensaren.phone_common.model.EventModel
import kotlinx.coroutines.flow.FlowCollector

class MoveDishSelectSeatEventCollector(
    private val activity: MoveDishSelectSeatActivity,
) : FlowCollector<EventModel<Any>> {

    override suspend fun emit(value: EventModel<Any>) {
        if (value.event == "move_dish_event_success"){
            activity.finish()
        }
    }
}
