package callwaiter

import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.order.model.CallServiceEventModel
import kotlinx.coroutines.flow.MutableSharedFlow

/** Call-waiter events from the socket: a request handled elsewhere, or a new request to notify. */
object CallWaiterEvent {
    val events = MutableSharedFlow<EventModel<CallServiceEventModel>>(extraBufferCapacity = 16)

    suspend fun handleCallWaiter() = events.emit(EventModel("handle"))

    suspend fun notifyCallWaiter(model: CallServiceEventModel) = events.emit(EventModel("notify", model))
}
