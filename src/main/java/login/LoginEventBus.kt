package login

import com.fensaren.phone_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow

/** Carries the credentials of a web registration to the login screen. */
object LoginEventBus {
    private val loginEvents = MutableSharedFlow<EventModel<Any?>>()

    fun getLoginEvents() = loginEvents
}
