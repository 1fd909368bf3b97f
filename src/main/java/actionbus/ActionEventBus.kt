package actionbus

import com.fensaren.phone_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow

/** Actions taken on an order (diners changed, order cancelled or urged) for the screens that show it. */
object ActionEventBus {
    private val events = MutableSharedFlow<EventModel<String>>(extraBufferCapacity = 16)

    fun events(): MutableSharedFlow<EventModel<String>> = events
    suspend fun emitRefresh() = events.emit(EventModel("refresh"))
    suspend fun emitReload() = events.emit(EventModel("reload"))
}
