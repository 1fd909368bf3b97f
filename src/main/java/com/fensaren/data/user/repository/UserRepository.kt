/*
 * Keeps the signed-in user's record in AppCache and calls UserPermissionApi to change the
 * password, refresh permissions and delete the account. saveUser writes the cache keys, the
 * UserSessionHolder state, the TokenManager login mode and the crash-report identifiers together,
 * and phoneClearUserInfo removes the same cache keys again. Each of the three network methods
 * follows one pattern on Dispatchers.IO. It checks connectivity, calls the API, and turns any
 * thrown error into an error BaseModel through ApiException. It lets TokenManager decide whether a
 * 401 invalidates the token, and logs failures as phase 0, 1 or 2. updatePermission chains
 * getUserInfoFromLocal, the permission query and saveUser, so it only writes when a cached user
 * exists and the server answers with code 0.
 */
package com.fensaren.data.user.repository

import android.content.Context
import java.net.UnknownHostException
import app.log.LogUtils
import app.log.TidInterceptor
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.StringUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.fensaren.data.user.exception.OldPasswordIncorrectException
import com.fensaren.data.user.model.UserInfo
import com.fensaren.data.user.model.UserPermission
import com.fensaren.project_common.cache.AppCache
import com.fensaren.project_common.cache.CacheKeyWhitelist
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okio.Buffer
import retrofit2.HttpException
import session.UserSessionHolder
import app.user.api.UserPermissionApi
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException

/**
 * Every cache access goes through the given Context, and every remote call goes through userApi;
 * the class holds no state of its own beyond these two references.
 */
class UserRepository(private val context: Context, private val userApi: UserPermissionApi) {

    /**
     * Removes the user record, the id, token, country, last-login password fields and the
     * payment-terminal flag, which together form the key set saveUser and setPaymentTerminalEntry
     * write, before resetting TokenManager.
     */
    suspend fun phoneClearUserInfo() {
        AppCache.removeModel(context, "user")
        AppCache.removeString(context, "user_id")
        AppCache.removeString(context, "user_token")
        AppCache.removeString(context, "user_country")
        AppCache.removeString(context, "last_login_password")
        AppCache.removeLong(context, "last_login_password_expiration")
        AppCache.removeBool(context, "payment_terminal_entry")
        // The reset comes after the cache is emptied, so a caller that checks login state
        // afterwards finds no stored token behind it.
        TokenManager.resetLoginState()
    }

    /**
     * Reads the "user" JSON and parses it with Gson; an empty string and a parse failure both
     * yield null. With reLogin true, a null result also invalidates the token after a 2000 ms
     * delay, so the caller gets null back only after that wait.
     */
    suspend fun getUserInfoFromLocal(reLogin: Boolean = false): UserInfo? {
        val key = "user"
        val json = AppCache.getString(context, key, "")
        val userInfo: UserInfo? = if (StringUtils.isEmpty(json)) {
            // The getModel log is written only when "user" is in
            // CacheKeyWhitelist.monitoredKeys(); the later forced log is written on every null
            // regardless.
            if (CacheKeyWhitelist.monitoredKeys().contains(key)) {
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
            try {
                // Any Gson error, such as malformed or truncated JSON, is caught here so a corrupt
                // record reads the same as a missing one.
                GsonUtils.fromJson(json, UserInfo::class.java)
            } catch (e: Exception) {
                if (CacheKeyWhitelist.monitoredKeys().contains(key)) {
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
        if (userInfo != null) {
            return userInfo
        }
        // force = true is passed here, unlike the monitored-key logs above, so this null record is
        // logged by whatever rule LogUtils applies to forced entries.
        LogUtils.writeLog(
            "Exception",
            mapOf(
                "func" to "UserRepository.getUserInfoFromLocal",
                "msg" to "local userInfo is null! reLogin = $reLogin",
                "stackTrace" to LogUtils.callStack()
            ),
            force = true
        )
        // userInfo is known to be null at this point, so both returns below hand back null;
        // reLogin only decides whether the token is invalidated first.
        if (!reLogin) {
            return userInfo
        }
        // Give pending work a moment before forcing a new login
        delay(2000L)
        TokenManager.invalidateToken()
        return userInfo
    }

    /**
     * Returns "" rather than null when no user has been saved or after phoneClearUserInfo.
     */
    suspend fun getUserId(): String {
        return AppCache.getString(context, "user_id", "")
    }

    /**
     * Writes the user to memory, cache, TokenManager and crash reporting in that order.
     * isDeviceToken selects markDeviceTokenLogin instead of resetLoginState.
     */
    suspend fun saveUser(userInfo: UserInfo, isDeviceToken: Boolean = false) {
        // The in-memory session is updated first, so observers of userState see the new user even
        // if JSON serialization below fails.
        UserSessionHolder.userState.value = userInfo.user
        AppCache.saveString(context, "user_token", userInfo.token)
        AppCache.saveString(context, "user_id", userInfo.user.userId)
        // A null country is stored as "", so later reads cannot tell an unknown country from an
        // empty one.
        AppCache.saveString(context, "user_country", userInfo.user.country ?: "")
        val key = "user"
        // The token, id and country are already written by this point, so a serialization failure
        // leaves them updated while "user" keeps its previous JSON.
        try {
            val json = GsonUtils.toJson(userInfo)
            AppCache.saveString(context, key, json)
        } catch (e: Exception) {
            if (CacheKeyWhitelist.monitoredKeys().contains(key)) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "saveModel",
                        "key" to key,
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to LogUtils.callStack()
                    )
                )
            }
        }
        // updatePermission calls this with the default false, so a permission refresh also runs
        // resetLoginState.
        if (isDeviceToken) {
            TokenManager.markDeviceTokenLogin()
        } else {
            TokenManager.resetLoginState()
        }
        // The Crashlytics user id is the shop id, while the user id and username go in as custom
        // keys; a null username becomes "".
        FirebaseCrashlytics.getInstance().setUserId(userInfo.user.shopId)
        FirebaseCrashlytics.getInstance().setCustomKey("user_id", userInfo.user.userId)
        FirebaseCrashlytics.getInstance().setCustomKey("user_name", userInfo.user.username ?: "")
        LogUtils.setUserId(userInfo.user.userId)
    }

    /**
     * Both passwords are sent as lowercased MD5 hex digests. Server code 0 maps to success, 13012
     * to OldPasswordIncorrectException, and any other code, including error models built from
     * exceptions, to CommonApiException.
     */
    suspend fun modifyPassword(oldPassword: String, newPassword: String): Result<Unit?> {
        val params = mapOf(
            "old_password" to EncryptUtils.encryptMD5ToString(oldPassword).lowercase(Locale.getDefault()),
            "new_password" to EncryptUtils.encryptMD5ToString(newPassword).lowercase(Locale.getDefault())
        )
        // Captured before switching to Dispatchers.IO, so every log entry below carries the trace
        // taken on the calling coroutine.
        val stackTrace = LogUtils.callStack()
        val model: BaseModel<Any> = withContext(Dispatchers.IO) {
            val result = try {
                // Throwing UnknownHostException when offline sends the no-network case through the
                // same catch block, so ApiException.from maps it like a real lookup failure.
                if (!NetworkUtils.isConnected()) {
                    LogUtils.writeLog(
                        "apiError",
                        mapOf(
                            "phase" to 0,
                            "msg" to "Network disconnect",
                            "stackTrace" to stackTrace
                        ),
                        force = true
                    )
                    throw UnknownHostException("Network disconnect")
                }
                userApi.updatePassword(params)
            } catch (throwable: Throwable) {
                // Cancellation is rethrown so a cancelled caller stops here instead of receiving
                // an error model and carrying on.
                if (throwable is CancellationException) throw throwable
                val (tid, httpMsg) = if (throwable is HttpException) {
                    // Only a 401 touches the token. Outside the recently-refreshed window it
                    // always invalidates. Inside the window it invalidates only when no refresh is
                    // requested and the request's bearer token equals the current token.
                    if (throwable.code() == 401) {
                        // A 401 from an old request is ignored while a PIN login runs or within the grace period
                        if (TokenManager.isRecentlyRefreshed()) {
                            if (TokenManager.isRefreshRequested()) {
                                LogUtils.writeLog(
                                    "Exception",
                                    mapOf(
                                        "msg" to "PIN\u767b\u5f55\u8fdb\u884c\u4e2d\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                        "stackTrack" to stackTrace
                                    )
                                )
                            } else {
                                // A missing Authorization header gives null, which differs from
                                // any non-null current token and so is logged and ignored.
                                val requestToken = throwable.response()?.raw()?.request
                                    ?.header("Authorization")?.removePrefix("Bearer ")
                                if (requestToken != TokenManager.getCurrentToken()) {
                                    LogUtils.writeLog(
                                        "Exception",
                                        mapOf(
                                            "msg" to "\u5bbd\u9650\u671f\u5185\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                            "stackTrack" to stackTrace
                                        )
                                    )
                                } else {
                                    TokenManager.invalidateToken()
                                }
                            }
                        } else {
                            TokenManager.invalidateToken()
                        }
                    }
                    // The server's x-tid header is preferred over TidInterceptor.getLastTid() for
                    // the xid in the log below.
                    val tid = throwable.response()?.headers()?.get("x-tid")
                    // use closes the error body's source after reading, and a missing response or
                    // body leaves httpMsg null.
                    val httpMsg = throwable.response()?.errorBody()?.source()?.use { source ->
                        val buffer = Buffer()
                        // For example, a length of 20000 reads at most 8192 bytes, 300 reads at
                        // most 300, and -1 reads at most 8192.
                        val contentLength = throwable.response()?.errorBody()?.contentLength() ?: 0L
                        // An unknown length (-1) reads up to the same limit
                        source.read(buffer, if (contentLength < 0L) 8192L else minOf(8192L, contentLength))
                        buffer.readUtf8()
                    }
                    Pair(tid, httpMsg)
                } else {
                    Pair(null, null)
                }
                // From here on the only code available is the one ApiException assigns, and the
                // returned Result depends on it.
                val apiException = ApiException.from(throwable)
                val errorModel = apiException.toResponse<Any>()
                LogUtils.writeLog(
                    "apiError",
                    mapOf(
                        "phase" to 1,
                        "exception" to throwable.javaClass.simpleName,
                        "e.code" to if (throwable is HttpException) throwable.code() else "",
                        "code" to errorModel.code,
                        "msg" to errorModel.msg,
                        "httpMsg" to httpMsg,
                        "type" to apiException.type.name,
                        "cause" to (throwable.cause?.javaClass?.simpleName ?: "null"),
                        "xid" to (tid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to stackTrace
                    ),
                    force = true
                )
                // Returning the error model directly skips the phase 2 log, so each failure is
                // logged once as phase 1.
                return@withContext errorModel
            }
            // Phase 2 covers a response that arrived but carries a non-zero business code, logging
            // the server's msg, reason and data.
            if (result.code != 0) {
                LogUtils.writeLog(
                    "apiError",
                    mapOf(
                        "phase" to 2,
                        "code" to result.code,
                        "msg" to result.msg,
                        "reason" to result.reason,
                        "data" to result.data,
                        "xid" to (result.xid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to stackTrace
                    ),
                    force = true
                )
            }
            result
        }
        // 13012 is the only code given its own exception here; a connectivity or HTTP failure
        // falls into the else branch.
        return when (model.code) {
            0 -> Result.success(null)
            13012 -> Result.failure(OldPasswordIncorrectException())
            else -> Result.failure(CommonApiException())
        }
    }

    /**
     * Does nothing when no local user is cached; getUserInfoFromLocal is called with reLogin
     * false, so a missing user adds no delay and no token invalidation.
     */
    suspend fun updatePermission() {
        val userInfo = getUserInfoFromLocal()
        if (userInfo == null) {
            return
        }
        val user = userInfo.user ?: return
        // Same capture as in modifyPassword, taken on the caller's thread before the IO switch.
        val stackTrace = LogUtils.callStack()
        val model: BaseModel<UserPermission> = withContext(Dispatchers.IO) {
            val result = try {
                // Offline is logged as phase 0 and then handled as an UnknownHostException in the
                // catch below.
                if (!NetworkUtils.isConnected()) {
                    LogUtils.writeLog(
                        "apiError",
                        mapOf(
                            "phase" to 0,
                            "msg" to "Network disconnect",
                            "stackTrace" to stackTrace
                        ),
                        force = true
                    )
                    throw UnknownHostException("Network disconnect")
                }
                // Permissions are queried by the cached user's shopId with the fixed platform
                // value "mobile".
                userApi.queryUserPermission(user.shopId, "mobile")
            } catch (throwable: Throwable) {
                // Rethrown so cancellation does not become an error model.
                if (throwable is CancellationException) throw throwable
                val (tid, httpMsg) = if (throwable is HttpException) {
                    // Same 401 decision as in modifyPassword: only a non-refresh 401, or one
                    // carrying the current token during the window, invalidates.
                    if (throwable.code() == 401) {
                        // A 401 from an old request is ignored while a PIN login runs or within the grace period
                        if (TokenManager.isRecentlyRefreshed()) {
                            if (TokenManager.isRefreshRequested()) {
                                LogUtils.writeLog(
                                    "Exception",
                                    mapOf(
                                        "msg" to "PIN\u767b\u5f55\u8fdb\u884c\u4e2d\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                        "stackTrack" to stackTrace
                                    )
                                )
                            } else {
                                val requestToken = throwable.response()?.raw()?.request
                                    ?.header("Authorization")?.removePrefix("Bearer ")
                                if (requestToken != TokenManager.getCurrentToken()) {
                                    LogUtils.writeLog(
                                        "Exception",
                                        mapOf(
                                            "msg" to "\u5bbd\u9650\u671f\u5185\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                            "stackTrack" to stackTrace
                                        )
                                    )
                                } else {
                                    TokenManager.invalidateToken()
                                }
                            }
                        } else {
                            TokenManager.invalidateToken()
                        }
                    }
                    // Taken from the failed response; falls back to TidInterceptor.getLastTid() in
                    // the log when absent.
                    val tid = throwable.response()?.headers()?.get("x-tid")
                    val httpMsg = throwable.response()?.errorBody()?.source()?.use { source ->
                        val buffer = Buffer()
                        // Reads at most 8192 bytes of the error body, or the declared length if
                        // smaller.
                        val contentLength = throwable.response()?.errorBody()?.contentLength() ?: 0L
                        // An unknown length (-1) reads up to the same limit
                        source.read(buffer, if (contentLength < 0L) 8192L else minOf(8192L, contentLength))
                        buffer.readUtf8()
                    }
                    Pair(tid, httpMsg)
                } else {
                    Pair(null, null)
                }
                // The typed error model gets its code from ApiException, so the code == 0 check
                // below skips any failed call.
                val apiException = ApiException.from(throwable)
                val errorModel = apiException.toResponse<UserPermission>()
                LogUtils.writeLog(
                    "apiError",
                    mapOf(
                        "phase" to 1,
                        "exception" to throwable.javaClass.simpleName,
                        "e.code" to if (throwable is HttpException) throwable.code() else "",
                        "code" to errorModel.code,
                        "msg" to errorModel.msg,
                        "httpMsg" to httpMsg,
                        "type" to apiException.type.name,
                        "cause" to (throwable.cause?.javaClass?.simpleName ?: "null"),
                        "xid" to (tid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to stackTrace
                    ),
                    force = true
                )
                // The error model becomes the block's result, and phase 2 is not logged for it.
                return@withContext errorModel
            }
            // A delivered response with a non-zero code is logged here and then ignored by the
            // save step below.
            if (result.code != 0) {
                LogUtils.writeLog(
                    "apiError",
                    mapOf(
                        "phase" to 2,
                        "code" to result.code,
                        "msg" to result.msg,
                        "reason" to result.reason,
                        "data" to result.data,
                        "xid" to (result.xid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to stackTrace
                    ),
                    force = true
                )
            }
            result
        }
        // On any non-zero code nothing is saved, so the previously cached permissions stay in
        // place.
        if (model.code == 0) {
            // A null data, null items or empty list all store an empty ArrayList, so the saved
            // user never keeps stale permissions after a successful empty answer.
            if (model.data?.items.isNullOrEmpty()) {
                // Saving goes through saveUser, which rewrites the token, id, country, session
                // state and crash-report keys along with the new permissions.
                saveUser(userInfo.copy(user = user.copy(permissions = ArrayList())))
            } else {
                // data is non-null here because isNullOrEmpty was false, and items is copied into
                // a mutable list before being stored on the user copy.
                saveUser(userInfo.copy(user = user.copy(permissions = model.data!!.items.toMutableList())))
            }
        }
    }

    /**
     * Persists the flag under "payment_terminal_entry", the key phoneClearUserInfo removes.
     */
    suspend fun setPaymentTerminalEntry(isOpen: Boolean) {
        AppCache.saveBool(context, "payment_terminal_entry", isOpen)
    }

    /**
     * Returns false when the flag was never set or has been cleared.
     */
    suspend fun getPaymentTerminalEntry(): Boolean {
        return AppCache.getBool(context, "payment_terminal_entry", false)
    }

    /**
     * Success only on code 0; every other code, including exception-derived ones, becomes
     * CommonApiException. Cached user data is left untouched here, whatever the outcome.
     */
    suspend fun deleteAccount(): Result<Unit?> {
        val stackTrace = LogUtils.callStack()
        val model: BaseModel<Any> = withContext(Dispatchers.IO) {
            val result = try {
                // Offline is logged and turned into UnknownHostException so it takes the catch
                // path.
                if (!NetworkUtils.isConnected()) {
                    LogUtils.writeLog(
                        "apiError",
                        mapOf(
                            "phase" to 0,
                            "msg" to "Network disconnect",
                            "stackTrace" to stackTrace
                        ),
                        force = true
                    )
                    throw UnknownHostException("Network disconnect")
                }
                userApi.cancelAccount()
            } catch (throwable: Throwable) {
                // Rethrown so a cancelled deletion is not reported as a server failure.
                if (throwable is CancellationException) throw throwable
                val (tid, httpMsg) = if (throwable is HttpException) {
                    // Same 401 handling as the other two calls, with TokenManager deciding whether
                    // the token is invalidated.
                    if (throwable.code() == 401) {
                        // A 401 from an old request is ignored while a PIN login runs or within the grace period
                        if (TokenManager.isRecentlyRefreshed()) {
                            if (TokenManager.isRefreshRequested()) {
                                LogUtils.writeLog(
                                    "Exception",
                                    mapOf(
                                        "msg" to "PIN\u767b\u5f55\u8fdb\u884c\u4e2d\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                        "stackTrack" to stackTrace
                                    )
                                )
                            } else {
                                val requestToken = throwable.response()?.raw()?.request
                                    ?.header("Authorization")?.removePrefix("Bearer ")
                                if (requestToken != TokenManager.getCurrentToken()) {
                                    LogUtils.writeLog(
                                        "Exception",
                                        mapOf(
                                            "msg" to "\u5bbd\u9650\u671f\u5185\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                            "stackTrack" to stackTrace
                                        )
                                    )
                                } else {
                                    TokenManager.invalidateToken()
                                }
                            }
                        } else {
                            TokenManager.invalidateToken()
                        }
                    }
                    // The response's x-tid is used for the log's xid when present.
                    val tid = throwable.response()?.headers()?.get("x-tid")
                    val httpMsg = throwable.response()?.errorBody()?.source()?.use { source ->
                        val buffer = Buffer()
                        // Example: a length of 500 reads up to 500 bytes, a length of -1 reads up
                        // to 8192.
                        val contentLength = throwable.response()?.errorBody()?.contentLength() ?: 0L
                        // An unknown length (-1) reads up to the same limit
                        source.read(buffer, if (contentLength < 0L) 8192L else minOf(8192L, contentLength))
                        buffer.readUtf8()
                    }
                    Pair(tid, httpMsg)
                } else {
                    Pair(null, null)
                }
                // ApiException supplies the code that decides the Result below.
                val apiException = ApiException.from(throwable)
                val errorModel = apiException.toResponse<Any>()
                LogUtils.writeLog(
                    "apiError",
                    mapOf(
                        "phase" to 1,
                        "exception" to throwable.javaClass.simpleName,
                        "e.code" to if (throwable is HttpException) throwable.code() else "",
                        "code" to errorModel.code,
                        "msg" to errorModel.msg,
                        "httpMsg" to httpMsg,
                        "type" to apiException.type.name,
                        "cause" to (throwable.cause?.javaClass?.simpleName ?: "null"),
                        "xid" to (tid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to stackTrace
                    ),
                    force = true
                )
                // Ends the IO block with the error model and skips the phase 2 log.
                return@withContext errorModel
            }
            // Logs a delivered but rejected deletion with the server's own code and reason.
            if (result.code != 0) {
                LogUtils.writeLog(
                    "apiError",
                    mapOf(
                        "phase" to 2,
                        "code" to result.code,
                        "msg" to result.msg,
                        "reason" to result.reason,
                        "data" to result.data,
                        "xid" to (result.xid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to stackTrace
                    ),
                    force = true
                )
            }
            result
        }
        return if (model.code == 0) {
            Result.success(null)
        } else {
            Result.failure(CommonApiException())
        }
    }
}
