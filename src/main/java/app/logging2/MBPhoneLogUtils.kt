/*
 * Records app events. It reads the cached "user" JSON, parses it into a UserInfo, and passes a
 * LogBean to LogStore.report. The LogBean carries the user and shop ids, the runtime country code
 * and the caller's data. If the cached user is missing or cannot be parsed, an Exception entry
 * goes to LogUtils, but only when "user" is on CacheKeyWhitelist. The event is reported either
 * way.
 */
package app.logging2

import app.format.AppRuntimeConfig
import app.log.LogUtils
import app.logging.LogBean
import app.logging.LogStore
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.user.model.UserInfo
import com.fensaren.project_common.cache.AppCache
import com.fensaren.project_common.cache.CacheKeyWhitelist

class MBPhoneLogUtils {
    companion object {
        /**
         * Reads the cached user on every call; data is passed to LogBean unchanged, null included,
         * and a null action as an empty name.
         */
        suspend fun sendEventLog(action: String?, data: Any?) {
            // Utils.getApp supplies the application context, so callers need no context of their
            // own.
            val context = Utils.getApp()
            val key = "user"
            val userJson = AppCache.getString(context, key, "")
            // When StringUtils.isEmpty accepts the cached JSON, no user is parsed and the event is still saved,
            // with empty userId and shopId.
            val userInfo = if (StringUtils.isEmpty(userJson)) {
                // 仅对登记过的缓存键上报读取异常
                if (CacheKeyWhitelist.getKeys().contains(key)) {
                    // This entry has no errName or errMsg because no exception was thrown.
                    LogUtils.writeLog(
                        "Exception",
                        mapOf(
                            "func" to "getModel",
                            "key" to key,
                            "stackTrace" to LogUtils.callStack()
                        )
                    )
                }
                null
            } else {
                // A parse failure is caught here and handled like a missing user, with its class
                // name and message added to the log entry.
                try {
                    GsonUtils.fromJson(userJson, UserInfo::class.java)
                } catch (e: Exception) {
                    if (CacheKeyWhitelist.getKeys().contains(key)) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf(
                                "func" to "getModel",
                                "key" to key,
                                "errName" to e.javaClass.simpleName,
                                "errMsg" to e.message,
                                "stackTrace" to LogUtils.callStack()
                            )
                        )
                    }
                    null
                }
            }

            // A parsed user with no inner user object, or with null ids, also gives empty strings.
            val userId = userInfo?.user?.userId ?: ""
            val shopId = userInfo?.user?.shopId ?: ""

            val countryCode = AppRuntimeConfig.countryCode
            val logBean = LogBean(
                actionName = action.orEmpty(),
                userId = userId,
                shopId = shopId,
                data = data,
                countryCode = countryCode
            )
            // The country code is read on each call, so the event carries whatever value
            // AppRuntimeConfig holds at send time.
            LogStore.report(logBean)
        }
    }
}
