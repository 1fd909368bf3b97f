/*
 * Loads pages of coupon send list items for Paging, keyed by an anchor id string that the server
 * returns with each page. Each load writes the anchor into the shared query map and calls the CRM
 * API on the IO dispatcher. Any thrown error is turned into a response object, so both paths end
 * in one code check. Failures are logged in phases: 0 for no network, 1 for a caught exception, 2
 * for a nonzero response code.
 */
package com.fensaren.data.crm.data_source

import com.fensaren.data.crm.model.CouponSendListModel
import java.net.UnknownHostException
import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.crm.api.CrmApi
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.crm.model.CouponSendListItemModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

class CrmCouponSendListPagingSource(
    private val crmApi: CrmApi,
    private val queryParams: MutableMap<String, Any>
) : PagingSource<String, CouponSendListItemModel>() {
    /**
     * Returning null makes a refresh call load with a null key, which load treats as the first
     * anchor, "1".
     */
    override fun getRefreshKey(state: PagingState<String, CouponSendListItemModel>): String? {
        return null
    }

    override suspend fun load(params: LoadParams<String>): LoadResult<String, CouponSendListItemModel> {
        val anchorId = params.key ?: "1"
        // queryParams is changed in place, so the caller's map keeps the last anchor used.
        queryParams["anchor_id"] = anchorId
        // Captured before switching dispatchers so every log phase reports the same call stack.
        val stackTrace = LogUtils.callStack()
        
        val model = withContext(Dispatchers.IO) {
            try {
                if (!NetworkUtils.isConnected()) {
                    LogUtils.writeLog(
                        "apiError",
                        mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                        force = true
                    )
                    throw UnknownHostException("Network disconnect")
                } 
                crmApi.listCouponSends(queryParams)
            } catch (e: Throwable) {
                // Cancellation is rethrown so Paging can cancel the load rather than record it as
                // an API error.
                if (e is CancellationException) throw e
                var xid: String? = null
                var httpMsg: String? = null
                if (e is HttpException) {
                    // A 401 invalidates the token unless it looks stale. Inside the recent-refresh
                    // window it is only logged and ignored when a refresh is requested, or when
                    // the request's bearer token differs from the current one.
                    if (e.code() == 401) {
                        if (TokenManager.isRecentlyRefreshed()) {
                            if (TokenManager.isRefreshRequested()) {
                                LogUtils.writeLog(
                                    "Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                                )
                            } else {
                                val authToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                                if (authToken != TokenManager.getCurrentToken()) {
                                    LogUtils.writeLog(
                                        "Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                                    )
                                } else {
                                    TokenManager.invalidateToken()
                                }
                            }
                        } else {
                            TokenManager.invalidateToken()
                        }
                    }
                    xid = e.response()?.headers()?.get("x-tid")
                    // Reads at most 8192 bytes of the error body. A contentLength of -1 (unknown)
                    // reads 8192 bytes, and a known length of 500 reads 500.
                    httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                        val buffer = Buffer()
                        // 读取并立即关闭流
                        val len: Long = e.response()?.errorBody()?.contentLength() ?: 0L
                        // 长度未知时为 -1
                        source.read(buffer, if (len < 0) 8192 else minOf(8192, len))  // 最多读取 8KB
                        buffer.readUtf8()
                    }
                }
                
                // Mapped to the same response type the API returns, so the also block and the
                // final code check treat network and server failures alike.
                val apiErr = ApiException.from(e)
                val response = apiErr.toResponse<CouponSendListModel>()
                LogUtils.writeLog(
                    "apiError",
                    mapOf(
                        "phase" to 1, "exception" to e::class.java.simpleName,
                        "e.code" to (if (e is HttpException) e.code() else ""),
                        "code" to response.code, "msg" to response.msg,
                        "httpMsg" to httpMsg,
                        "type" to apiErr.type.name,
                        "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                        "xid" to (xid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to stackTrace
                    ),
                    force = true
                )
                return@withContext response
            }.also { response ->
                if (response.code != 0) {
                    LogUtils.writeLog(
                        "apiError",
                        mapOf(
                            "phase" to 2, "code" to response.code, "msg" to response.msg, "reason" to response.reason, "data" to response.data,
                            "xid" to (response.xid ?: TidInterceptor.getLastTid()),
                            "stackTrace" to stackTrace
                        ),
                        force = true
                    )
                }
            }
        }
        return if (model.code == 0) {
            val body = model.data
            val data = body?.items ?: emptyList()
            // nextKey is the server's anchor_id unless it is null, blank or "0", which ends
            // paging.
            LoadResult.Page(
                data = data,
                prevKey = if (anchorId != "1") anchorId else null,
                nextKey = if (!body?.anchor_id.isNullOrBlank() && body!!.anchor_id != "0") body.anchor_id else null
            )
        } else {
            // The exception carries no message; the code and reason appear only in the logs
            // written above.
            LoadResult.Error(Exception())
        }
    }
}
