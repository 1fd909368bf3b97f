/*
 * Fetches the user permission for a shop with the "tablet" argument and turns every failure except
 * coroutine cancellation into a BaseModel<UserPermission>. queryPermissionWithErrorHandler checks
 * connectivity, calls shopApi.getUserPermission and logs non-zero codes, then hands any thrown
 * error to handleQueryPermissionError. That handler applies the 401 token rules and logs the
 * exception with the x-tid header or the last tid. It then returns ApiException's model without
 * throwing.
 */
package com.fensaren.data.shop.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.user.model.UserPermission
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * 请求并统一处理错误
 */
private suspend fun ShopRepository.queryPermissionWithErrorHandler(stackTrace: String, shopId: String): BaseModel<UserPermission> {
    return try {
        // The thrown UnknownHostException is caught by this function's own catch, so a missing
        // network also ends as an error model after a phase 0 log entry.
        if (!NetworkUtils.isConnected()){
            LogUtils.writeLog("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), force = true)
            throw UnknownHostException("Network disconnect")
        }
        val response = shopApi.getUserPermission(shopId, "tablet")
        if (response.code != 0) {
            LogUtils.writeLog("apiError", mapOf("phase" to 2, "code" to response.code, "msg" to response.msg, "reason" to response.reason, "data" to response.data, "xid" to (response.xid ?: TidInterceptor.getLastTid()), "stackTrace" to stackTrace), force = true)
        }
        response
    } catch (e: Throwable) {
        // Cancellation must keep propagating, because swallowing it would let a cancelled
        // coroutine carry on with an error result.
        if (e is CancellationException) throw e
        handleQueryPermissionError(e, stackTrace)
    }
}

/**
 * 处理请求错误并转换为BaseModel
 */
private fun <T> handleQueryPermissionError(e: Throwable, stackTrace: String): BaseModel<T> {
    val isHttpEx = e is HttpException

    // 401：宽限期内仅当请求令牌与当前令牌一致时才使令牌失效
    if(e is HttpException && e.code() == 401){
        if(TokenManager.isRecentlyRefreshed()){
            if(TokenManager.isRefreshRequested()){
                LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略","stackTrack" to stackTrace))
            } else{
                val req = e.response()?.raw()?.request
                val tid = req?.header("Authorization")?.removePrefix("Bearer ")
                // If the Authorization header is absent, tid is null, and the 401 is ignored
                // unless the current token is also null.
                if (tid != TokenManager.getCurrentToken()) {
                    LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略","stackTrack" to stackTrace))
                } else {
                    TokenManager.invalidateToken()
                }
            }
        } else{
            // Outside the recent-refresh window, each 401 invalidates the token with no token
            // comparison.
            TokenManager.invalidateToken()
        }
    }

    // 记录xid用于后续使用（在创建models之前）
    val xidHeader = if(isHttpEx) (e as HttpException).response()?.headers()?.get("x-tid") else null
    val errorBodyStr = if(isHttpEx) (e as HttpException).response()?.errorBody()?.source()?.use {
        val buf = okio.Buffer()
        val len = (e as HttpException).response()?.errorBody()?.contentLength() ?: 0L
        it.read(buf, if (len >= 0) minOf(8192L, len) else 8192L)
        buf.readUtf8()
    } else null
    
    // 2. 将任意Throwable转换为统一的BaseModel<T>
    val apiException = ApiException.from(e)
    // T is inferred from the caller, here UserPermission, so the error model matches the success
    // return type.
    val errorResponse = apiException.toResponse<T>()
    
    // 3. 记录原始异常信息
    val cause: Throwable? = e.cause
    LogUtils.writeLog("apiError", mapOf("phase" to 1,
            "exception" to e::class.java.simpleName,
            "e.code" to if (e is HttpException) e.code() else "",
            "code" to errorResponse.code,
            "msg" to errorResponse.msg,
            "httpMsg" to errorBodyStr,
            "type" to apiException.type.name,
            "cause" to (cause?.let { it::class.java.simpleName } ?: "null"),
            "xid" to (xidHeader ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace), force = true)
    
    // 6. 统一兜底：始终返回 BaseModel，不 throw
    return errorResponse
}
