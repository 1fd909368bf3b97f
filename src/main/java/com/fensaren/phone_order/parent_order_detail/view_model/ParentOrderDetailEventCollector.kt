/*
 * Collects nullable events and asks the view model to refresh the parent order detail for each
 * non-null one, ignoring nulls.
 */
package com.fensaren.phone_order.parent_order_detail.view_model

import com.fensaren.phone_common.model.EventModel
import kotlinx.coroutines.flow.FlowCollector

class ParentOrderDetailEventCollector constructor(
    val viewModel : ParentOrderDetailViewModel
) : FlowCollector<EventModel<String>?> {
    override suspend fun emit(value: EventModel<String>?) {
        if (value != null){
            viewModel.refreshParentOrderDetail()
        }
    }
}
