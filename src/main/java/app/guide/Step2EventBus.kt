/*
 * Keeps the guide's latest step 2 event in a state flow that starts out null.
 */
package app.guide

import com.fensaren.phone_common.model.EventModel
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Publishes the guide's step 2 finish event.
 */
object Step2EventBus {
    val step2Events = MutableStateFlow<EventModel<String>?>(null)

    /**
     * Emitting to a MutableStateFlow sets its value at once and never waits for collectors.
     */
    suspend fun emitStep2Finish() {
        step2Events.emit(EventModel(event = "event_step2_finish"))
    }
}
