package app.cache2

/**
 * Starts empty; mutable top-level state shared process-wide. sessionId is the PAX terminal's host
 * and appId its port.
 */
object AppConfig {
    var sessionId = ""

    var appId = "10009"

    @JvmName("updateSessionId")
    fun setSessionId(id: String) {
        sessionId = id
    }

    fun paxHost(): String = sessionId

    fun paxPort(): String = appId
}
