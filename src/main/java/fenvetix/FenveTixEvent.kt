package fenvetix

import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.order.model.CallServiceEventModel
import kotlinx.coroutines.flow.MutableSharedFlow

/** Call-waiter (FenveTix) events from the socket: a request handled elsewhere, or a new request to notify. */
object FenveTixEvent {
    val events = MutableSharedFlow<EventModel<CallServiceEventModel>>(extraBufferCapacity = 16)

    suspend fun handleFenveTix() = events.emit(EventModel("handle"))

    suspend fun notifyFenveTix(model: CallServiceEventModel) = events.emit(EventModel("notify", model))
}
