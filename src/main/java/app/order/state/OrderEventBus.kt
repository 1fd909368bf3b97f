/*
 * Global event channels for the order screens. The state flows start at null and keep their last
 * event for new collectors. The shared flows have no replay or buffer: emit suspends until every
 * current subscriber has received the event, and the event is lost when no one is subscribed.
 */
package app.order.state

import com.fensaren.phone_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

object OrderEventBus {
    val primaryEvents = MutableStateFlow<EventModel<String>?>(null)
    val secondaryEvents = MutableStateFlow<EventModel<String>?>(null)
    val refreshEvents = MutableSharedFlow<EventModel<String>>()
    val reloadEvents = MutableSharedFlow<EventModel<String>>()
    val orderEvents = MutableSharedFlow<EventModel<String>>()
    val closeEvents = MutableStateFlow<EventModel<String>?>(null)

    suspend fun emitPrimary() = primaryEvents.emit(EventModel())
    suspend fun emitSecondary() = secondaryEvents.emit(EventModel())
    suspend fun emitRefresh() = refreshEvents.emit(EventModel())
    suspend fun emitReload() = reloadEvents.emit(EventModel())
    suspend fun emitOrder(orderId: String? = null) = orderEvents.emit(EventModel(data = orderId))
    suspend fun emitClose() = closeEvents.emit(EventModel())
}
