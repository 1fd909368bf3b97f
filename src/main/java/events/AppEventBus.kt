package events

import com.fensaren.phone_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Events the screens send one another by name (a saved tips edit, moved dishes ...). Every
 * collector gets each event sent while it collects; nothing is replayed to later collectors.
 */
object AppEventBus {
    val events = MutableSharedFlow<EventModel<Any>>(extraBufferCapacity = 16)
}
