/*
 * Turns events from the sub-order detail view model into screen actions: a successful cancel or
 * confirm sets RESULT_OK and closes the activity, and a failed cancel, confirm or mark-as-normal
 * or mark-as-abnormal shows a short toast.
 */
package com.fensaren.phone_order.sub_order_detail.activity

import android.app.Activity
import android.widget.Toast
import com.fensaren.phone_common.model.EventModel
import kotlinx.coroutines.flow.FlowCollector

class EventCollector(
    private val activity: SubOrderDetailActivity
): FlowCollector<EventModel<Any>?> {
    override suspend fun emit(value: EventModel<Any>?) {
        // A null emission does nothing.
        value ?: return
        // Any other event name falls through with no effect.
        when (value.event) {
            "order_cancel_success" -> {
                // The result is set before finish so that the calling screen receives it.
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
            "order_cancel_failed" -> {
                Toast.makeText(activity, "", Toast.LENGTH_SHORT).show()
            }
            "order_confirm_success" -> {
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
            "order_confirm_failed" -> {
                Toast.makeText(activity, "", Toast.LENGTH_SHORT).show()
            }
            "mark_as_normal_failed" -> {
                Toast.makeText(activity, "", Toast.LENGTH_SHORT).show()
            }
            "mark_as_abnormal_failed" -> {
                Toast.makeText(activity, "", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
