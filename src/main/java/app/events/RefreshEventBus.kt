/*
 * Singleton state flow that stays null until emitRefresh stores an EventModel built from
 * "refresh_shop".
 */
package app.events

import com.fensaren.phone_common.model.EventModel
import kotlinx.coroutines.flow.MutableStateFlow

object RefreshEventBus {
    val refreshEvents = MutableStateFlow<EventModel<Any>?>(null)

    suspend fun emitRefresh() {
        refreshEvents.emit(EventModel("refresh_shop"))
    }
}
