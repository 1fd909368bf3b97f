/*
 * Loads one supplier's shops via shopApi.getSupplierShops and returns failures as an error
 * BaseModel<SupplierShopsModel> instead of throwing them; only coroutine cancellation is rethrown.
 * Without connectivity it logs a phase 0 event and throws, so that case also reaches the catch and
 * gets a phase 1 log. In the catch, a 401 may clear the token through TokenManager depending on
 * its refresh state. The x-tid header and up to 8 KiB of error body are then captured before
 * ApiException builds the error model. Calls that succeed but carry a nonzero body code are logged
 * as phase 2.
 */
package com.fensaren.data.shop.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.shop.model.SupplierShopsModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun ShopRepository.requestSupplierShops(
    stackTrace: String,
    supplierId: String
): BaseModel<SupplierShopsModel> {
    return try {
        if (NetworkUtils.isConnected()) {
            shopApi.getSupplierShops(supplierId = supplierId)
        } else {
            LogUtils.writeLog("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), force = true)
            // When c() is false, shopApi is never called. The phase 0 event is written first, then
            // the UnknownHostException takes the same path as a real HTTP failure.
            throw UnknownHostException("Network disconnect")
        }
    } catch (th: Throwable) {
        // This is rethrown before any logging, so a cancelled coroutine stops instead of receiving
        // an error model.
        if (th is CancellationException) throw th
        var xid: String? = null
        var httpMsg: String? = null
        if (th is HttpException) {
            if (th.code() == 401) {
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        // PIN登录进行中收到旧请求的401，忽略，不清理session
                        LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    } else {
                        // 在宽限期内：只有当收到的401对应的token与当前token一致时，才使 token 失效
                        // 从请求头中获取实际使用的 token
                        val usedToken = th.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        val currentToken = TokenManager.getCurrentToken()
                        
                        // A request without an Authorization header gives a null usedToken, which
                        // counts as an old token unless getCurrentToken also returns null.
                        if (usedToken != currentToken) {
                            // 宽限期内且 token 已更新，说明收到的 401 是旧请求，应该忽略
                            LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                        } else {
                            // token 一致，正常使 token 失效
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    // 不在宽限期内，正常使 token 失效
                    TokenManager.invalidateToken()
                }
            }

            xid = th.response()?.headers()?.get("x-tid")
            // The use call closes the body source after a single read. The byte count is the
            // smaller of 8 KiB and the declared length, so 500 declared bytes read up to 500 and
            // an unknown length (-1) reads up to 8192.
            httpMsg = th.response()?.errorBody()?.source()?.use { source ->
                var maxCapacity = th.response()?.errorBody()?.contentLength()?.takeIf { it >= 0L } ?: 8 * 1024L
                Buffer().apply { source.read(this, minOf(8 * 1024L, maxCapacity)) }.readUtf8()
            }
        }
        val exception = ApiException.from(th)
        val errResp = exception.toResponse<SupplierShopsModel>()
        // For a non-HTTP throwable, such as the disconnect UnknownHostException, e.code is an
        // empty string and httpMsg stays null. When the throwable has no cause, cause is logged as
        // the text null.
        LogUtils.writeLog("apiError", mapOf("phase" to 1,
            "exception" to th.javaClass.simpleName,
            "e.code" to (if (th is HttpException) th.code() else ""), // exp HttpException
            "code" to errResp.code,
            "msg" to errResp.msg,
            "httpMsg" to httpMsg, // exp HttpException
            "type" to exception.type.name,
            "cause" to th.cause?.javaClass?.simpleName.toString(),
            "xid" to (xid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace), force = true)
        // This return leaves the function, so the also block below sees only bodies returned by
        // getSupplierShops.
        return errResp
    }.also { data ->
        if (data.code != 0) {
            // A nonzero code here means the HTTP call succeeded but the body reports an error. The
            // body's xid is preferred over TidInterceptor's last id.
            LogUtils.writeLog("apiError", mapOf("phase" to 2,
                "code" to data.code,
                "msg" to data.msg,
                "reason" to data.reason,
                "data" to data.data,
                "xid" to (data.xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace), force = true)
        }
    }
}
