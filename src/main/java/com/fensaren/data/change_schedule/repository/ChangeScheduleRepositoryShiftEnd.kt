/*
 * Ends a shift through repository.api.endShift and gives the caller a BaseModel<Any?> for every
 * outcome, rethrowing only coroutine cancellation. A missing connection is logged as phase 0 and
 * then raised as an UnknownHostException inside the try, so it follows the same path as a failed
 * request. A caught Throwable can reset the token through TokenManager on a 401. It is logged as
 * phase 1 with the HTTP status, up to 8192 bytes of error body and a trace id, and is then turned
 * into the returned model by ApiException. A successful response with a non-zero code is logged as
 * phase 2 and returned unchanged.
 */
package com.fensaren.data.change_schedule.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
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
 * params and stackTrace are fixed per instance; stackTrace only labels log entries and never
 * changes the request.
 */
class ChangeScheduleRepositoryShiftEnd(
    private val stackTrace: String,
    private val repository: ChangeScheduleRepository,
    private val params: Map<String, Any?>,
) {
    suspend operator fun invoke(): BaseModel<Any?> {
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
                throw UnknownHostException("Network disconnect")
            }
            // The result of this call leaves the try as result whatever its code; only a thrown
            // Throwable takes the catch path.
            repository.api.endShift(params = params as Map<String, Any>)
        } catch (e: Throwable) {
            // Rethrowing keeps coroutine cancellation from being reported and returned as a failed
            // API call.
            if (e is CancellationException) throw e
            val isHttpException = e is HttpException

            var xid: String? = null
            var httpMsg: String? = null
            if(e is HttpException){
                // Outside the refresh grace period any 401 invalidates the token; inside it, the
                // 401 is only logged when a refresh is requested or when the request's token no
                // longer matches the current one.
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
                            // A request without an Authorization header gives null here; when the
                            // current token is non-null, that counts as an older token and the 401
                            // is ignored.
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
                                TokenManager.invalidateToken()
                            }
                        }
                    }else{
                        TokenManager.invalidateToken()
                    }
                }

                // When x-tid is absent, the phase 1 log uses TidInterceptor.getLastTid() instead.
                xid = e.response()?.headers()?.get("x-tid")
                // Read at most 8 KiB of the error body for the log
                e.response()?.errorBody()?.source()?.let { src ->
                    httpMsg = src.use {
                        val buffer = Buffer()
                        // A negative length is replaced by 8192 before min: -1 becomes min(8192,
                        // 8192) = 8192, 0 reads nothing and yields an empty string, and 3000 reads
                        // up to 3000 bytes.
                        it.read(
                            buffer,
                            min(8192L, (e.response()?.errorBody()?.contentLength() ?: 0L).let { if (it < 0L) 8192L else it })
                        )
                        buffer.readUtf8()
                    }
                }
            }
            val apiException =
                ApiException.from(e)
            // The failure becomes a BaseModel<Any?> through ApiException, and invoke returns it
            // directly from the catch block.
            val res = apiException.toResponse<Any?>()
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
        // Code 0 is the only value treated as success here; any other code adds a phase 2 log with
        // reason, data and the response xid, falling back to the last tid.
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
