package com.fensaren.phone_common.websocket

import com.fensaren.phone_common.websocket.model.WebSocketEventModel
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Events in the socket's form, from the socket and from push messages alike.
 */
object WebSocketEventBus {
    val events = MutableSharedFlow<WebSocketEventModel>(extraBufferCapacity = 16)

    fun emit(event: WebSocketEventModel): Boolean = events.tryEmit(event)
}
