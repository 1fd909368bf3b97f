/*
 * Fetches a shop's dish menu from the server and keeps a JSON copy of the full menu in AppCache.
 * Each request runs on Dispatchers.IO and turns every error except cancellation into an error
 * response, which is logged with the HTTP status, the error body and a trace id. A 401 may also
 * invalidate the token held by TokenManager. getNewAllDishes, getNewAllDishesCache and
 * updateNewAllDishesCache all read or write the same per-shop cache key, so that key format must
 * stay identical in all three.
 */
package com.fensaren.data.dish.repository

import android.content.Context
import java.net.UnknownHostException
import app.log.LogUtils
import app.log.TidInterceptor
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.dish.model.AllDishesModel
import com.fensaren.data.dish.model.CategorizedDishesModel
import com.fensaren.project_common.cache.AppCache
import com.fensaren.project_common.cache.CacheKeyWhitelist
import com.fensaren.project_common.net.CommonApiException
import dish.DishMenuApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Uses context only for AppCache reads and writes, and dishesApi for the two menu requests.
 */
class DishesRepository(
    private val context: Context,
    private val dishesApi: DishMenuApi
) {
    /**
     * Returns the categorized items only when the server code is 0 and the list is non-empty. Any
     * other outcome, including a logged network error, becomes a bare CommonApiException, and
     * nothing is cached.
     */
    suspend fun getAllDishesFromNet(
        shopId: String,
        needTopSaleDishes: Boolean = false
    ): Result<List<CategorizedDishesModel>> {
        val body = mapOf(
            "shop_id" to shopId,
            "need_top_sale_dishes" to needTopSaleDishes
        )
        // The call stack is captured before the switch to Dispatchers.IO, so every log entry below
        // names the caller rather than an IO worker thread.
        val stackTrace = LogUtils.callStack()
        val res = withContext(Dispatchers.IO) {
            try {
                // When offline, the thrown UnknownHostException is caught by this same try, so one
                // disconnect writes two entries: phase 0 here and phase 1 in the catch.
                if (!NetworkUtils.isConnected()) {
                    LogUtils.writeLog("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), force = true)
                    throw UnknownHostException("Network disconnect")
                }
                dishesApi.listAllDishes(body)
            } catch (e: Throwable) {
                // Cancellation is rethrown so a cancelled caller stops, rather than receiving an
                // error response.
                if (e is CancellationException) throw e
                var httpMsg: String? = null
                var xTid: String? = null
                if (e is HttpException) {
                    if (e.code() == 401) {
                        // A 401 normally invalidates the token. Inside the recently-refreshed
                        // window it is only logged when a refresh is requested, or when the
                        // request's Bearer token differs from the current one. It invalidates only
                        // when that token still matches.
                        if (com.fensaren.project_common.net.TokenManager.isRecentlyRefreshed()) {
                            if (com.fensaren.project_common.net.TokenManager.isRefreshRequested()) {
                                LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                            } else {
                                // If the response, request or header is missing, failedToken is
                                // null. Null differs from any non-null current token, so that case
                                // takes the ignore branch.
                                val failedToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                                if (failedToken != com.fensaren.project_common.net.TokenManager.getCurrentToken()) {
                                    LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                                } else {
                                    com.fensaren.project_common.net.TokenManager.invalidateToken()
                                }
                            }
                        } else {
                            com.fensaren.project_common.net.TokenManager.invalidateToken()
                        }
                    }
                    xTid = e.response()?.headers()?.get("x-tid")
                    // At most 8192 bytes of the error body are read. For example, a contentLength
                    // of 300 asks for 300 bytes and an unknown length (-1) asks for 8192. use
                    // closes the source afterwards.
                    httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                        okio.Buffer().let { buffer ->
                            val length = e.response()?.errorBody()?.contentLength() ?: 0L
                            source.read(buffer, if (length < 0L) 8192L else minOf(8192L, length))
                            buffer.readUtf8()
                        }
                    }
                }
                // The error response is built from the exception. The catch then leaves the lambda
                // directly, so the also block below never runs for it.
                val apiError = com.fensaren.project_common.net.ApiException.from(e)
                val errorResponse = apiError.toResponse<AllDishesModel>()
                LogUtils.writeLog("apiError", mapOf(
                    "phase" to 1,
                    "exception" to e.javaClass.simpleName,
                    "e.code" to if (e is HttpException) e.code() else "",
                    "code" to errorResponse.code,
                    "msg" to errorResponse.msg,
                    "httpMsg" to httpMsg,
                    "type" to apiError.type.name,
                    "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (xTid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ), force = true)
                return@withContext errorResponse
            }.also {
                // Phase 2 therefore logs only responses that arrived normally but carry a non-zero
                // business code. The response's own xid takes priority over the last one seen by
                // TidInterceptor.
                if (it.code != 0) LogUtils.writeLog("apiError", mapOf("phase" to 2, "code" to it.code, "msg" to it.msg, "reason" to it.reason, "data" to it.data, "xid" to (it.xid ?: TidInterceptor.getLastTid()), "stackTrace" to stackTrace), force = true) }
        }

        val data = res.data?.items
        // An empty item list counts as failure even with code 0.
        return if (res.code == 0 && !data.isNullOrEmpty()) {
            Result.success(data)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Returns the cached menu unless isFromNet is true or no usable cache exists. Otherwise it
     * requests the shop menu for the "pos" channel and stores any successful result under the
     * shop's cache key.
     */
    suspend fun getNewAllDishes(shopId: String, isFromNet: Boolean = false): Result<AllDishesModel> {
        val body = mapOf(
            "shop_id" to shopId,
            "channel" to "pos",
        )
        // A cache hit returns before any stack capture, logging or network access. A miss or
        // unreadable cache falls through to a request.
        if (!isFromNet) getNewAllDishesCache(shopId)?.let {
            return Result.success(it)
        }
        val stackTrace = LogUtils.callStack()
        // Both branches send the same request with the same error handling. The only difference is
        // whether the cache was consulted first.
        val res = if (isFromNet) withContext(Dispatchers.IO) {
            try {
                if (!NetworkUtils.isConnected()) {
                    LogUtils.writeLog("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), force = true)
                    throw UnknownHostException("Network disconnect")
                }
                dishesApi.listShopMenuDishes(body)
            } catch (e: Throwable) {
                // As above, cancellation propagates and every other Throwable becomes a logged
                // error response.
                if (e is CancellationException) throw e
                var httpMsg: String? = null
                var xTid: String? = null
                if (e is HttpException) {
                    if (e.code() == 401) {
                        // Same 401 rule as in getAllDishesFromNet: invalidate the token unless the
                        // request's token has been replaced, or a refresh is pending during the
                        // recent-refresh window.
                        if (com.fensaren.project_common.net.TokenManager.isRecentlyRefreshed()) {
                            if (com.fensaren.project_common.net.TokenManager.isRefreshRequested()) {
                                LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                            } else {
                                val failedToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                                if (failedToken != com.fensaren.project_common.net.TokenManager.getCurrentToken()) {
                                    LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                                } else {
                                    com.fensaren.project_common.net.TokenManager.invalidateToken()
                                }
                            }
                        } else {
                            com.fensaren.project_common.net.TokenManager.invalidateToken()
                        }
                    }
                    xTid = e.response()?.headers()?.get("x-tid")
                    httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                        okio.Buffer().let { buffer ->
                            val length = e.response()?.errorBody()?.contentLength() ?: 0L
                            // A single read call may return fewer bytes than requested, so httpMsg
                            // can be a prefix of the body.
                            source.read(buffer, if (length < 0L) 8192L else minOf(8192L, length))
                            buffer.readUtf8()
                        }
                    }
                }
                val apiError = com.fensaren.project_common.net.ApiException.from(e)
                val errorResponse = apiError.toResponse<AllDishesModel>()
                LogUtils.writeLog("apiError", mapOf(
                    "phase" to 1,
                    "exception" to e.javaClass.simpleName,
                    "e.code" to if (e is HttpException) e.code() else "",
                    "code" to errorResponse.code,
                    "msg" to errorResponse.msg,
                    "httpMsg" to httpMsg,
                    "type" to apiError.type.name,
                    "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (xTid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ), force = true)
                return@withContext errorResponse
            }.also {
                if (it.code != 0) LogUtils.writeLog("apiError", mapOf("phase" to 2, "code" to it.code, "msg" to it.msg, "reason" to it.reason, "data" to it.data, "xid" to (it.xid ?: TidInterceptor.getLastTid()), "stackTrace" to stackTrace), force = true) }
        } else {
            // This branch is reached only after a cache miss when isFromNet is false.
            withContext(Dispatchers.IO) {
                try {
                    if (!NetworkUtils.isConnected()) {
                        LogUtils.writeLog("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), force = true)
                        throw UnknownHostException("Network disconnect")
                    }
                    dishesApi.listShopMenuDishes(body)
                } catch (e: Throwable) {
                    if (e is CancellationException) throw e
                    var httpMsg: String? = null
                    var xTid: String? = null
                    if (e is HttpException) {
                        if (e.code() == 401) {
                            // Same 401 handling, so a stale request cannot invalidate a token that
                            // was issued after it was sent.
                            if (com.fensaren.project_common.net.TokenManager.isRecentlyRefreshed()) {
                                if (com.fensaren.project_common.net.TokenManager.isRefreshRequested()) {
                                    LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                                } else {
                                    val failedToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                                    if (failedToken != com.fensaren.project_common.net.TokenManager.getCurrentToken()) {
                                        LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                                    } else {
                                        com.fensaren.project_common.net.TokenManager.invalidateToken()
                                    }
                                }
                            } else {
                                com.fensaren.project_common.net.TokenManager.invalidateToken()
                            }
                        }
                        xTid = e.response()?.headers()?.get("x-tid")
                        httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                            okio.Buffer().let { buffer ->
                                val length = e.response()?.errorBody()?.contentLength() ?: 0L
                                source.read(buffer, if (length < 0L) 8192L else minOf(8192L, length))
                                buffer.readUtf8()
                            }
                        }
                    }
                    val apiError = com.fensaren.project_common.net.ApiException.from(e)
                    val errorResponse = apiError.toResponse<AllDishesModel>()
                    LogUtils.writeLog("apiError", mapOf(
                        "phase" to 1,
                        "exception" to e.javaClass.simpleName,
                        "e.code" to if (e is HttpException) e.code() else "",
                        "code" to errorResponse.code,
                        "msg" to errorResponse.msg,
                        "httpMsg" to httpMsg,
                        "type" to apiError.type.name,
                        "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                        "xid" to (xTid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to stackTrace
                    ), force = true)
                    return@withContext errorResponse
                }.also {
                    if (it.code != 0) LogUtils.writeLog("apiError", mapOf("phase" to 2, "code" to it.code, "msg" to it.msg, "reason" to it.reason, "data" to it.data, "xid" to (it.xid ?: TidInterceptor.getLastTid()), "stackTrace" to stackTrace), force = true) }
            }
        }

        // Success requires code 0 and at least one item. Only then is the whole model written to
        // the cache.
        val data = res.data?.items
        return if (res.code == 0 && !data.isNullOrEmpty()) {
            // For shopId "42" the key is "shop_cache_key_dishes_42". The two other methods build
            // exactly the same string.
            val key = "shop_cache_key_dishes_$shopId"
            try {
                // A failed save is caught here, so a cache write error never turns a successful
                // fetch into a failure.
                AppCache.saveString(context, key, GsonUtils.toJson(res.data))
            } catch (e: Exception) {
                // Only failures for keys in CacheKeyWhitelist are reported
                if (CacheKeyWhitelist.keys().contains(key)) {
                    LogUtils.writeLog("Exception", mapOf("func" to "saveModel", "key" to key, "errName" to e.javaClass.simpleName, "errMsg" to e.message, "stackTrace" to LogUtils.callStack()))
                }
            }
            // res.data is non-null here because its items were checked as non-empty.
            Result.success(res.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Returns null when the key is absent, because an empty default means no entry, and also when
     * the stored JSON cannot be parsed. Callers cannot tell these two cases apart.
     */
    suspend fun getNewAllDishesCache(shopId: String): AllDishesModel? {
        val key = "shop_cache_key_dishes_$shopId"
        val str = AppCache.getString(context, key, "")
        // A missing entry is logged only for whitelisted keys, the same way write failures are.
        return if (StringUtils.isEmpty(str)) {
            // Only failures for keys in CacheKeyWhitelist are reported
            if (CacheKeyWhitelist.keys().contains(key)) {
                LogUtils.writeLog("Exception", mapOf("func" to "getModel", "key" to key, "stackTrace" to LogUtils.callStack()))
            }
            null
        } else try {
            // The stored value is the JSON written by getNewAllDishes or updateNewAllDishesCache,
            // so any change to AllDishesModel must stay readable from older JSON or this falls
            // into the catch.
            GsonUtils.fromJson(str, AllDishesModel::class.java)
        } catch (e: Exception) {
            // Only failures for keys in CacheKeyWhitelist are reported
            if (CacheKeyWhitelist.keys().contains(key)) {
                LogUtils.writeLog("Exception", mapOf("func" to "getModel", "key" to key, "errName" to e.javaClass.simpleName, "errMsg" to e.message, "stackTrace" to LogUtils.callStack()))
            }
            null
        }
    }

    /**
     * Forces a network fetch. On any failure it returns early and leaves the existing cache
     * untouched, so the previous menu stays readable.
     */
    suspend fun updateNewAllDishesCache(shopId: String) {
        val newData = getNewAllDishes(shopId, true).getOrNull() ?: return
        val key = "shop_cache_key_dishes_$shopId"
        try {
            // getNewAllDishes has already saved this same model on success. This writes it again
            // under the same key.
            AppCache.saveString(context, key, GsonUtils.toJson(newData))
        } catch (e: Exception) {
            // Only failures for keys in CacheKeyWhitelist are reported
            if (CacheKeyWhitelist.keys().contains(key)) {
                LogUtils.writeLog("Exception", mapOf("func" to "saveModel", "key" to key, "errName" to e.javaClass.simpleName, "errMsg" to e.message, "stackTrace" to LogUtils.callStack()))
            }
        }
    }
}
