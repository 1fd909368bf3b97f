/*
 * Process-wide holder for a Compose-observable loading flag and a state flow of message events,
 * which emitMessage fills with a default EventModel.
 */
package app.events

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.fensaren.phone_common.model.EventModel
import kotlinx.coroutines.flow.MutableStateFlow

object MessageEventBus {
    val loadingState: MutableState<Boolean> = mutableStateOf(false)
    val messageEvents = MutableStateFlow<EventModel<String>?>(null)

    suspend fun emitMessage() {
        messageEvents.emit(EventModel())
    }
}
