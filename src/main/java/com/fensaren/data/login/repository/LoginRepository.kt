/*
 * Performs password login, PIN login and logout against UserAuthApi, and keeps a PIN-no-login flag
 * in AppCache. Each network method builds a parameter map and records the caller's stack. It then
 * switches to Dispatchers.IO, checks connectivity, makes the call and logs any non-zero server
 * code. Thrown errors go to apiErrorModel, which also reacts to HTTP 401 through TokenManager. The
 * login methods then map the model's code to a Result, and logout discards the answer.
 */
package com.fensaren.data.login.repository

import android.content.Context
import java.net.UnknownHostException
import user.api.UserAuthApi
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.login.exception.AccountNotExistException
import com.fensaren.data.login.exception.LoginIncorrectAccountException
import com.fensaren.data.login.exception.LoginOperationTooFrequentException
import com.fensaren.data.login.exception.LoginUnavailableAccountException
import com.fensaren.data.login.exception.LoginWithStoreNoPosException
import com.fensaren.data.login.exception.LoginWrongCountryException
import com.fensaren.data.login.exception.PinCodeInvalidException
import com.fensaren.data.login.exception.PinLoginNotSupportException
import com.fensaren.data.user.model.UserInfo
import com.fensaren.project_common.cache.AppCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import java.net.HttpURLConnection
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException

/**
 * Holds no mutable state of its own; context is used only for AppCache access, and loginApi for
 * every server call.
 */
class LoginRepository(
    private val loginApi: UserAuthApi,
    private val context: Context,
) {
    /**
     * Returns success with the user data only for code 0, where that data may still be null. Every
     * other code becomes a failure, including codes in error models built from exceptions.
     */
    suspend fun login(username: String, password: String, deviceType: String): Result<UserInfo?> {
        val map = LinkedHashMap<String, Any?>()
        // The username is trimmed too. The password goes into the map only as its MD5 hex digest
        // forced to lower case, so the raw password is never sent.
        map["username"] = username.trim()
        // 密码字段加密前去除首尾空格
        map["password"] = EncryptUtils.encryptMD5ToString(password.trim())
            .lowercase(Locale.getDefault())
        map["device_model"] = DeviceUtils.getModel() + " " + DeviceUtils.getManufacturer()
        // A blank deviceType leaves the key out entirely instead of sending an empty value.
        if (deviceType.isNotBlank()) map["device_type"] = deviceType
        // Taken before the switch to Dispatchers.IO, so the recorded stack belongs to the caller
        // and not to an IO worker.
        val stackTrace = LogUtils.callStack()
        val baseModel = withContext(Dispatchers.IO) {
            try {
                if (!NetworkUtils.isConnected()) {
                    LogUtils.writeLog(
                        "apiError",
                        mutableMapOf(
                            "phase" to 0,
                            "msg" to "Network disconnect",
                            "stackTrace" to stackTrace,
                        ),
                        force = true
                    )
                    // Caught by the catch below, so the disconnect ends as an error model and is
                    // logged again as phase 1.
                    throw UnknownHostException("Network disconnect")
                }
                val result = loginApi.login(map)
                // A non-zero code is only logged here as phase 2; the model is still returned, and
                // its code is mapped after withContext.
                if (result.code != 0) {
                    LogUtils.writeLog(
                        "apiError",
                        mutableMapOf<String, Any?>(
                            "phase" to 2,
                            "code" to result.code,
                            "msg" to result.msg,
                            "reason" to result.reason,
                            "data" to result.data,
                            "xid" to (result.xid ?: TidInterceptor.getLastTid()),
                            "stackTrace" to stackTrace,
                        ),
                        force = true
                    )
                }
                result
            } catch (e: Throwable) {
                // Cancellation must propagate, because catching Throwable would otherwise turn a
                // cancelled coroutine into an ordinary error model.
                if (e is CancellationException) throw e
                apiErrorModel(e, stackTrace)
            }
        }
        // Codes 15, 15016 and 15000 to 15003 each map to their own exception, and any other
        // non-zero code falls to CommonApiException. None of these exceptions carries the model's
        // msg or code.
        return when (baseModel.code) {
            15 -> Result.failure(LoginWrongCountryException())
            15016 -> Result.failure(AccountNotExistException())
            15000 -> Result.failure(
                LoginUnavailableAccountException()
            )

            15001 -> Result.failure(
                LoginIncorrectAccountException()
            )


            15002 -> Result.failure(
                LoginOperationTooFrequentException()
            )

            15003 -> Result.failure(
                LoginWithStoreNoPosException()
            )

            0 -> Result.success(baseModel.data)

            else -> Result.failure(CommonApiException())
        }
    }

    /**
     * Follows the same call pattern as login but calls pinLogin. pin_code and shop_id are sent
     * exactly as given, without trimming.
     */
    suspend fun loginWithPin(pinCode: String, shopId: String, deviceType: String): Result<UserInfo> {
        val map = mutableMapOf<String, Any?>()
        map["device_model"] = DeviceUtils.getModel() + " " + DeviceUtils.getManufacturer()
        map["pin_code"] = pinCode
        map["shop_id"] = shopId
        if (deviceType.isNotBlank()) map["device_type"] = deviceType
        val stackTrace = LogUtils.callStack()
        val baseModel = withContext(Dispatchers.IO) {
            try {
                if (!NetworkUtils.isConnected()) {
                    LogUtils.writeLog(
                        "apiError",
                        mutableMapOf(
                            "phase" to 0,
                            "msg" to "Network disconnect",
                            "stackTrace" to stackTrace,
                        ),
                        force = true
                    )
                    throw UnknownHostException("Network disconnect")
                }
                val result = loginApi.pinLogin(map)
                if (result.code != 0) {
                    LogUtils.writeLog(
                        "apiError",
                        mutableMapOf<String, Any?>(
                            "phase" to 2,
                            "code" to result.code,
                            "msg" to result.msg,
                            "reason" to result.reason,
                            "data" to result.data,
                            "xid" to (result.xid ?: TidInterceptor.getLastTid()),
                            "stackTrace" to stackTrace,
                        ),
                        force = true
                    )
                }
                result
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                apiErrorModel(e, stackTrace)
            }
        }
        // Unlike login, code 0 succeeds only when data is non-null; code 0 with null data becomes
        // CommonApiException. Codes 15013 and 15014 are mapped only here, while 15016 is not
        // mapped and so falls to the else branch.
        return when {
            baseModel.code == 15000 -> Result.failure(
                LoginUnavailableAccountException()
            )

            baseModel.code == 15003 -> Result.failure(
                LoginWithStoreNoPosException()
            )

            baseModel.code == 15002 -> Result.failure(
                LoginOperationTooFrequentException()
            )

            baseModel.code == 15 -> Result.failure(
                LoginWrongCountryException()
            )

            baseModel.code == 15013 -> Result.failure(
                PinCodeInvalidException()
            )

            baseModel.code == 15014 -> Result.failure(
                PinLoginNotSupportException()
            )

            baseModel.code == 0 && baseModel.data != null -> Result.success(
                baseModel.data!!
            )


            else -> Result.failure(CommonApiException())
        }
    }

    /**
     * Does nothing when no user is cached. The server's answer and any error model are discarded,
     * so the caller cannot tell whether logout succeeded. A 401 can still change TokenManager
     * state through apiErrorModel.
     */
    suspend fun logout() {
        val user = AppCache.getModel<UserInfo>(context, "user") ?: return
        val stackTrace = LogUtils.callStack()
        withContext(Dispatchers.IO) {
            try {
                if (!NetworkUtils.isConnected()) {
                    LogUtils.writeLog(
                        "apiError",
                        mutableMapOf(
                            "phase" to 0,
                            "msg" to "Network disconnect",
                            "stackTrace" to stackTrace,
                        ),
                        force = true
                    )
                    throw UnknownHostException("Network disconnect")
                }
                val params = mapOf("token" to user.token)
                val result = loginApi.logout(params)
                if (result.code != 0) {
                    LogUtils.writeLog(
                        "apiError",
                        mutableMapOf<String, Any?>(
                            "phase" to 2,
                            "code" to result.code,
                            "msg" to result.msg,
                            "reason" to result.reason,
                            "data" to result.data,
                            "xid" to (result.xid ?: TidInterceptor.getLastTid()),
                            "stackTrace" to stackTrace,
                        ),
                        force = true
                    )
                }
                result
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                apiErrorModel(e, stackTrace)
            }
        }
    }


    suspend fun getPinNoLogin(): Boolean {
        return AppCache.getBool(context, "preference_key_pin_no_login", false)
    }

    /**
     * Writes the key that getPinNoLogin reads, which yields false until this has been called.
     */
    suspend fun setPinNoLogin(state: Boolean) {
        AppCache.saveBool(context, "preference_key_pin_no_login", state)
    }

    companion object {
        /**
         * Turns any thrown error into a BaseModel via ApiException. It first handles HTTP 401,
         * then reads up to 8 KiB of the error body, and finally logs everything as phase 1 with
         * force set.
         */
        internal fun <T> apiErrorModel(e: Throwable, stackTrace: String): BaseModel<T> {
            if (e is HttpException && e.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // There are three cases. Outside the refresh grace period the token is invalidated
                // at once. Inside it, a pending refresh means the 401 is ignored; otherwise the
                // token sent with the failed request decides.
                if (!TokenManager.isRecentlyRefreshed()) {
                    // 不在宽限期内收到401：当前token已失效
                    TokenManager.invalidateToken()
                } else if (TokenManager.isRefreshRequested()) {
                    // 刷新进行中收到401：此处不干预
                    LogUtils.writeLog(
                        "Exception",
                        mutableMapOf<String, Any?>(
                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace
                        )
                    )
                } else {
                    // The token comes from the failed request's Authorization header with the
                    // Bearer prefix removed. A missing header gives null, which counts as an old
                    // request unless the current token is null too.
                    val errorToken = e.response()?.raw()?.request
                        ?.header("Authorization")
                        ?.removePrefix("Bearer ")
                    if (errorToken != TokenManager.getCurrentToken()) {
                        // request携带token与当前不一致：旧请求，跳过
                        LogUtils.writeLog(
                            "Exception",
                            mutableMapOf<String, Any?>(
                                "msg" to "宽限期内收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        // token一致且宽限期内再次收到401：当前token已失效
                        TokenManager.invalidateToken()
                    }
                }
            }
            // Transaction id from the response's x-tid header; the log falls back to
            // TidInterceptor.getLastTid() when the header is absent or e is not an HttpException.
            val xid = (e as? HttpException)?.response()?.headers()?.get("x-tid")
            val httpErrorMsg: String? = (e as? HttpException)
                ?.response()
                ?.errorBody()
                ?.let {
                    val output = Buffer()
                    // Caps the read. For example, an unknown length of -1 reads up to 8192 bytes,
                    // a 20000-byte body reads 8192, and a 300-byte body reads 300.
                    val httpErrorBodyMaxSize: Long = 8 * 1024
                    it.source().use { sr->
                        output.apply {
                            // This is a single Source.read call, which may return fewer bytes than
                            // requested. At end of stream it returns -1 and leaves the buffer
                            // empty.
                            sr.read(this, (e.response()?.errorBody()?.contentLength() ?: 0L).let { len -> if (len < 0L) httpErrorBodyMaxSize else minOf(httpErrorBodyMaxSize, len) })
                        }
                        output.readUtf8()
                    }
                }
            // The code and msg of the returned model come from this conversion, so the login
            // methods' code mapping sees whatever code toResponse produces.
            val apiException = ApiException.from(e)
            val baseModel: BaseModel<T> = apiException.toResponse()
            // e.code is an empty string for non-HTTP errors, and cause is the literal string null
            // when there is none.
            LogUtils.writeLog(
                "apiError",
                mutableMapOf<String, Any?>(
                    "phase" to 1,
                    "exception" to e.javaClass.simpleName,
                    "e.code" to ((e as? HttpException)?.code() ?: ""),
                    "code" to baseModel.code,
                    "msg" to baseModel.msg,
                    "httpMsg" to httpErrorMsg,
                    "type" to apiException.type.name,
                    "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace,
                ),
                force = true
            )
            return baseModel
        }
    }
}
