package analytics

import app.log.LogUtils

/** Records the user's choices on the printer screens in the app's log under the "Analytics" tag. */
class AnalyticsTracker private constructor() {
    fun trackConnectMethod(method: String) {
        LogUtils.writeLog("Analytics", mapOf("event" to "printer_connect_method", "method" to method))
    }

    companion object {
        val instance by lazy { AnalyticsTracker() }

        fun trackEvent() {
            LogUtils.writeLog("Analytics", mapOf("event" to "add_printer"))
        }
    }
}
