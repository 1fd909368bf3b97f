/*
 * Wraps one remote call that fetches dish statistics as a list of ProductSkuModel, and returns
 * every outcome except coroutine cancellation as a BaseModel instead of throwing. invoke first
 * checks connectivity and then calls repository.api. On failure it handles a 401 through
 * TokenManager, captures the x-tid header and a bounded slice of the error body, and converts the
 * Throwable with ApiException. Log phases mark where the call stopped: 0 for offline, 1 for an
 * exception, 2 for a response whose code is not 0.
 */
package com.fensaren.data.change_schedule.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.change_schedule.model.ProductSkuModel
import com.fensaren.project_common.model.BaseListModel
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

/**
 * One instance serves one request: params and stackTrace are fixed at construction, so invoking it
 * again sends the same request and tags its logs with the same stackTrace.
 */
class ChangeScheduleRepositoryRefundedDishesStatistics(
    private val stackTrace: String,
    private val repository: ChangeScheduleRepository,
    private val params: Map<String, Any?>,
) {
    /**
     * The server's model comes back unchanged on HTTP success, even with a non-zero code; on any
     * other exception the catch block returns early with the model built from ApiException.
     */
    suspend operator fun invoke(): BaseModel<BaseListModel<ProductSkuModel>> {
        val result = try {
            if (NetworkUtils.isConnected() == false) {
                LogUtils.writeLog(
                    "apiError",
                    mapOf(
                        "phase" to 0,
                        "msg" to "Network disconnect",
                        "stackTrace" to stackTrace
                    ),
                    force = true
                )
                // This is thrown inside the try, so the offline case also reaches the catch below
                // and gets a phase 1 log and an ApiException-based result after the phase 0 entry.
                throw UnknownHostException("Network disconnect")
            }
            repository.api.queryDishesStatistics(params = params as Map<String, Any>)
        } catch (e: Throwable) {
            // Cancellation is rethrown so the coroutine stops instead of being logged and returned
            // as an API error.
            if (e is CancellationException) throw e
            val isHttpException = e is HttpException

            var xid: String? = null
            var httpMsg: String? = null
            if(e is HttpException){
                // A 401 invalidates the token unless it arrives while TokenManager reports a
                // recent refresh and either a refresh is still requested or the rejected request
                // carried a token other than the current one.
                if(e.code()==401){
                    // Shortly after a re-login, a 401 caused by a request that still carried an older token is ignored
                    if(TokenManager.isRecentlyRefreshed()){
                        if(TokenManager.isRefreshRequested()){
                            LogUtils.writeLog(
                                "Exception",
                                mapOf(
                                    "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        }else{
                            // The failed request's Authorization header, with "Bearer " removed,
                            // names the rejected token; a missing header gives null, which differs
                            // from any non-null current token, so that 401 is ignored.
                            val oldToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                            val currentToken = TokenManager.getCurrentToken()
                            if(oldToken != currentToken){
                                LogUtils.writeLog(
                                    "Exception",
                                    mapOf(
                                        "msg" to "宽限期内收到旧请求的401，已忽略",
                                        "stackTrack" to stackTrace
                                    )
                                )
                            }else{
                                // The current token itself was rejected, so it is invalidated even
                                // within the grace period.
                                TokenManager.invalidateToken()
                            }
                        }
                    }else{
                        TokenManager.invalidateToken()
                    }
                }

                xid = e.response()?.headers()?.get("x-tid")
                // Read at most 8 KiB of the error body for the log
                e.response()?.errorBody()?.source()?.let { src ->
                    httpMsg = src.use {
                        val buffer = Buffer()
                        // Byte limit worked through: a contentLength of 500 reads up to 500 bytes,
                        // 20000 is capped at 8192, and an unknown length of -1 gives min = -1,
                        // which is then replaced by 8192. A single Okio read may return fewer
                        // bytes, and use closes the source.
                        it.read(
                            buffer,
                            min(8192L, (e.response()?.errorBody()?.contentLength() ?: 0L)).let { n -> if (n < 0L) 8192L else n }
                        )
                        buffer.readUtf8()
                    }
                }
            }

            val apiException =
                ApiException.from(e)
            // The type argument matches invoke's return type because this model is returned as is.
            val res = apiException.toResponse<BaseListModel<ProductSkuModel>>()
            // e.code is the HTTP status only for an HttpException and an empty string otherwise;
            // httpMsg stays null when no error body was read.
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 1,
                    "exception" to e.javaClass.simpleName,
                    "e.code" to if (isHttpException) (e as HttpException).code() else "",
                    "code" to res.code,
                    "msg" to res.msg,
                    "httpMsg" to httpMsg,
                    "type" to apiException.type.name,
                    "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ),
                force = true
            )
            return res
        }
        // A non-zero code on an HTTP success is logged as phase 2 but still returned for the
        // caller to handle.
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
        return result
    }
}
