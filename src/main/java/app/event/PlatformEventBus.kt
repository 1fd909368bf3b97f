/*
 * App-wide string event stream; with no subscriber, emitted strings are dropped.
 */
package app.event

import kotlinx.coroutines.flow.MutableSharedFlow

object PlatformEventBus {
    private val events = MutableSharedFlow<String>(extraBufferCapacity = 16)

    fun events(): MutableSharedFlow<String> = events
}
