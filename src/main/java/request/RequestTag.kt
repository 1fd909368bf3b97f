package request

import java.util.UUID

/** Carried by a report request as its retrofit @Tag, so that the call can be told apart in interceptors and logs. */
class RequestTag(val id: String) {
    companion object {
        fun create() = RequestTag(UUID.randomUUID().toString())
    }
}
