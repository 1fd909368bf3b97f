/*
 * Wraps two Retrofit calls on the dish API, one for a shop's dish display setting and one for the
 * full dish list, so that callers get a BaseModel back instead of an exception, except on
 * coroutine cancellation. Both methods follow the same path. They stop early when NetworkUtils
 * reports no connection and turn every other failure into a response through ApiException. Each
 * failure is logged under "apiError" with a phase: 0 offline, 1 caught exception, 2 server replied
 * with a non-zero code. On HTTP 401 they consult the shared TokenManager object to decide whether
 * to invalidate the token or ignore a stale reply. The caller's stackTrace string is only copied
 * into these log entries.
 */
package com.fensaren.data.dish.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.dish.model.DishSettingModel
import com.fensaren.export_db.entity.NewDishModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.math.min
import kotlin.coroutines.cancellation.CancellationException

class DishRepository {

    /**
     * Built once per repository instance, so both methods share the same API object.
     */
    private val api = DishApiProvider.provideApi()

    /**
     * Returns the server's model on success. Any exception other than cancellation becomes a
     * BaseModel built by ApiException, so callers must check code rather than catch.
     */
    suspend fun getDishDisplaySetting(shopId: String, stackTrace: String): BaseModel<DishSettingModel> {
        return try {
            // The offline case is thrown as UnknownHostException, so it also goes through the
            // catch block below. It is logged twice: phase 0 here and phase 1 there.
            if (!NetworkUtils.isConnected()) {
                LogUtils.writeLog(
                    "apiError", mapOf(
                        "phase" to 0,
                        "msg" to "Network disconnect",
                        "stackTrace" to stackTrace
                    ), force = true
                )
                throw UnknownHostException("Network disconnect")
            }
            api.getDishSetting(shopId)
        } catch (e: Throwable) {
            // Rethrown so coroutine cancellation still propagates instead of being reported as an
            // API error.
            if (e is CancellationException) throw e
            // Only HttpException carries a response, so only it can supply the x-tid header and an
            // error body. Every other error yields a pair of nulls.
            val (xid, httpMsg) = if (e is HttpException) {
                // 401：PIN 登录中或宽限期内的旧请求忽略，否则按 token 失效处理
                if (e.code() == 401) {
                    val tokenManager = TokenManager
                    // Decision table: not recently refreshed means invalidate. Recently refreshed
                    // with a refresh requested means log and ignore. Recently refreshed without a
                    // request means compare tokens. For example, a request sent with "Bearer abc"
                    // while the current token is "xyz" is treated as stale and ignored.
                    if (tokenManager.isRecentlyRefreshed()) {
                        if (tokenManager.isRefreshRequested()) {
                            LogUtils.writeLog(
                                "Exception", mapOf(
                                    "msg" to "PIN\u767b\u5f55\u8fdb\u884c\u4e2d\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            // The token is read from the raw OkHttp request that produced this
                            // 401. A missing header gives null, which differs from any non-null
                            // current token and is therefore ignored.
                            val requestToken = e.response()?.raw()?.request?.header("Authorization")
                                ?.removePrefix("Bearer ")
                            // Only a 401 for the token currently in use invalidates it during the
                            // grace window.
                            if (requestToken != tokenManager.getCurrentToken()) {
                                LogUtils.writeLog(
                                    "Exception", mapOf(
                                        "msg" to "\u5bbd\u9650\u671f\u5185\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                        "stackTrack" to stackTrace
                                    )
                                )
                            } else {
                                tokenManager.invalidateToken()
                            }
                        }
                    } else {
                        tokenManager.invalidateToken()
                    }
                }
                // The server's trace id from the x-tid header. When it is absent, the log falls
                // back to TidInterceptor's last tid.
                val tid = e.response()?.headers()?.get("x-tid")
                // 读取错误响应体，最多 8192 字节
                val bodyMsg = e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    // A missing errorBody never reaches this lambda. contentLength is -1 when
                    // unknown, which reads up to 8192 bytes. A length of 300 reads at most 300,
                    // and 20000 is capped at 8192.
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // 长度未知（-1）时按上限读取
                    source.read(buffer, if (contentLength < 0) 8192L else min(8192L, contentLength))
                    buffer.readUtf8()
                }
                tid to bodyMsg
            } else {
                null to null
            }
            // Converts the throwable into a typed error. Its type name and the derived code and
            // msg are logged together with the raw HTTP status.
            val apiException = ApiException.from(e)
            val response = apiException.toResponse<DishSettingModel>()
            LogUtils.writeLog(
                "apiError", mapOf(
                    "phase" to 1,
                    "exception" to e::class.java.simpleName,
                    "e.code" to (if (e is HttpException) e.code() else ""),
                    "code" to response.code,
                    "msg" to response.msg,
                    "httpMsg" to httpMsg,
                    "type" to apiException.type.name,
                    "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ), force = true
            )
            // Returns from the whole function, so the apply block below runs only for responses
            // that arrived without an exception.
            return response
        }.apply {
            // Catches business errors, where HTTP succeeded but the server's code is non-zero.
            // Here xid is the response model's own field, falling back to the last tid.
            if (code != 0) {
                LogUtils.writeLog(
                    "apiError",
                    mapOf(
                        "phase" to 2,
                        "code" to code,
                        "msg" to msg,
                        "reason" to reason,
                        "data" to data,
                        "xid" to (xid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to stackTrace
                    ),
                    force = true
                )
            }
        }
    }

    /**
     * 从网络获取全量菜品数据
     */
    suspend fun getNewAllDishFromNet(params: Map<String, @JvmSuppressWildcards Any>, stackTrace: String): BaseModel<NewDishModel> {
        // Same flow as getDishDisplaySetting, with params sent to getAllDishes and the result
        // typed as NewDishModel.
        return try {
            if (!NetworkUtils.isConnected()) {
                LogUtils.writeLog(
                    "apiError", mapOf(
                        "phase" to 0,
                        "msg" to "Network disconnect",
                        "stackTrace" to stackTrace
                    ), force = true
                )
                throw UnknownHostException("Network disconnect")
            }
            api.getAllDishes(params)
        } catch (e: Throwable) {
            // Cancellation must not be turned into an error response.
            if (e is CancellationException) throw e
            val (xid, httpMsg) = if (e is HttpException) {
                // 401：PIN 登录中或宽限期内的旧请求忽略，否则按 token 失效处理
                if (e.code() == 401) {
                    val tokenManager = TokenManager
                    if (tokenManager.isRecentlyRefreshed()) {
                        if (tokenManager.isRefreshRequested()) {
                            LogUtils.writeLog(
                                "Exception", mapOf(
                                    "msg" to "PIN\u767b\u5f55\u8fdb\u884c\u4e2d\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            val requestToken = e.response()?.raw()?.request?.header("Authorization")
                                ?.removePrefix("Bearer ")
                            // A 401 carrying an older token than the current one counts as a stale
                            // reply and is only logged.
                            if (requestToken != tokenManager.getCurrentToken()) {
                                LogUtils.writeLog(
                                    "Exception", mapOf(
                                        "msg" to "\u5bbd\u9650\u671f\u5185\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                        "stackTrack" to stackTrace
                                    )
                                )
                            } else {
                                tokenManager.invalidateToken()
                            }
                        }
                    } else {
                        tokenManager.invalidateToken()
                    }
                }
                val tid = e.response()?.headers()?.get("x-tid")
                // 读取错误响应体，最多 8192 字节
                val bodyMsg = e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    // Same cap: unknown length reads up to 8192 bytes, and a length of 0 reads
                    // nothing, giving an empty message.
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // 长度未知（-1）时按上限读取
                    source.read(buffer, if (contentLength < 0) 8192L else min(8192L, contentLength))
                    buffer.readUtf8()
                }
                tid to bodyMsg
            } else {
                null to null
            }
            val apiException = ApiException.from(e)
            val response = apiException.toResponse<NewDishModel>()
            LogUtils.writeLog(
                "apiError", mapOf(
                    "phase" to 1,
                    "exception" to e::class.java.simpleName,
                    "e.code" to (if (e is HttpException) e.code() else ""),
                    "code" to response.code,
                    "msg" to response.msg,
                    "httpMsg" to httpMsg,
                    "type" to apiException.type.name,
                    "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ), force = true
            )
            // Leaves the function directly, skipping the phase 2 check meant for server replies.
            return response
        }.apply {
            // Code 0 is treated as success. Any other value is logged with the response's reason
            // and data.
            if (code != 0) {
                LogUtils.writeLog(
                    "apiError",
                    mapOf(
                        "phase" to 2,
                        "code" to code,
                        "msg" to msg,
                        "reason" to reason,
                        "data" to data,
                        "xid" to (xid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to stackTrace
                    ),
                    force = true
                )
            }
        }
    }
}
