/*
 * Turns each non-null event collected from a flow into a refresh of the history order list; null
 * values are dropped.
 */
package com.fensaren.phone_order.main_order.view_model

import com.fensaren.phone_common.model.EventModel
import kotlinx.coroutines.flow.FlowCollector

class EventRefreshCollector(private val viewModel: HistoryOnlineOrderViewModel) :
    FlowCollector<EventModel<String>?> {
    override suspend fun emit(value: EventModel<String>?) {
        value ?: return
        viewModel.refreshList()
    }
}
