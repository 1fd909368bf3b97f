package events

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** The shop's printer list changed: collectors read the printers again. */
object PrinterListChange {
    private val events = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    fun subscribe(): SharedFlow<Unit> = events
}
