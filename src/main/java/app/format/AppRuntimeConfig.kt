package app.format

import app.config.MobConfig
import app.log.LogUtils
import com.blankj.utilcode.util.AppUtils

/**
 * Application runtime configuration
 * Centralized access to local configuration values
 */
object AppRuntimeConfig {

    /**
     * Country code of the global version, set at runtime
     */
    var globalVersionCountryCode: String = ""

    /**
     * PIN code type
     */
    val pinType = "orderpin"

    /**
     * Country code, falling back to the app config and then to "US"
     */
    val countryCode: String
        get() = globalVersionCountryCode.takeIf { it.isNotEmpty() } ?: run {
            // This writes a log entry on every read until globalVersionCountryCode is set.
            LogUtils.writeLog("Exception", mapOf("fun" to "getCountryCode", "msg" to "globalVersionCountryCode is empty", "stackTrace" to LogUtils.callStack()))
            MobConfig.appConfig?.countryCode?.takeIf { it.isNotEmpty() } ?: "US"
        }

    /**
     * Get locale from config
     */
    val locale: String
        get() = MobConfig.appConfig?.locate ?: ""

    /**
     * The timezone from TimezoneDateManager.
     */
    val timezone: String
        get() = TimezoneDateManager.getTimezone()

    /**
     * Check if current build is development build
     */
    val isDevBuild: Boolean
        get() = AppUtils.getAppPackageName().contains("dev")
}
