/*
 * Loads pages of online orders by writing the paging key into the shared query map as "anchor_id"
 * and calling OrderApi on the IO dispatcher. Offline state, thrown exceptions and responses with a
 * non-zero code are each logged as "apiError" with phase 0, 1 or 2. HTTP 401 errors can also
 * invalidate the stored token through TokenManager. Every failure is first turned into a
 * BaseModel, so success or error is decided by one check on its code before it becomes a Page or
 * an Error.
 */
package com.fensaren.data.order.data_source

import androidx.compose.runtime.internal.StabilityInferred
import java.net.UnknownHostException
import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.data.api.OrderApi
import app.log.LogUtils
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.order.model.OnlineOrderListItemModel
import com.fensaren.data.order.model.OnlineOrderListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * 在线订单列表 Paging 数据源
 * - 以 anchor_id 作为分页键并发起网络加载
 */
@StabilityInferred(parameters = 0)
class PhoneOnlineOrderListPagingSource(
    private val orderApi: OrderApi,
    private val queryParams: MutableMap<String, Any>
) : PagingSource<String, OnlineOrderListItemModel>() {
    /**
     * A null refresh key makes a refresh load with a null key, which load turns into an empty
     * anchor, so a refresh always starts from the first page.
     */
    override fun getRefreshKey(state: PagingState<String, OnlineOrderListItemModel>): String? = null

    override suspend fun load(params: LoadParams<String>): LoadResult<String, OnlineOrderListItemModel> {
        // The empty anchor marks the first page. The value is written into the caller's own map,
        // so it replaces any anchor_id left there by an earlier load.
        val key = params.key ?: ""
        queryParams["anchor_id"] = key
        // The stack is captured before the switch to Dispatchers.IO, so every log entry below
        // shows the caller's stack.
        val stackTrace = LogUtils.callStack()
        val remote = withContext(Dispatchers.IO) {
            val response: BaseModel<OnlineOrderListModel> = try {
                if (!NetworkUtils.isConnected()) {
                    LogUtils.writeLog(
                        "apiError", mapOf(
                            "phase" to 0,
                            "msg" to "Network disconnect",
                            "stackTrace" to stackTrace
                        ),
                        force = true
                    )
                    // Offline is raised as an UnknownHostException, so it goes through the
                    // same catch path and phase 1 log as a real HTTP failure.
                    throw UnknownHostException("Network disconnect")
                }
                orderApi.getOnlineOrderHistory(queryParams)
            } catch (t: Throwable) {
                // Cancellation is rethrown so that a cancelled load stops instead of being logged
                // and turned into an error response.
                if (t is CancellationException) throw t
                var httpMsg: String? = null
                val httpXid =
                    if (t is HttpException) {
                        if (t.code() == 401) {
                            // Inside the recent-refresh window, a 401 is ignored while a refresh
                            // is pending. Otherwise the token is invalidated only if the failed
                            // request carried the current token.
                            if (TokenManager.isRecentlyRefreshed()) {
                                if (TokenManager.isRefreshRequested()) {
                                    // 刷新中忽略
                                    LogUtils.writeLog("Exception", mapOf(
                                        "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                        "stackTrack" to stackTrace
                                    ))
                                } else {
                                    // 宽限期内特判
                                    val expiredToken = t.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                                    // The token is read from the failed request's Authorization
                                    // header with "Bearer " removed, and compared against
                                    // TokenManager's current token.
                                    if (expiredToken != TokenManager.getCurrentToken()) {
                                        // 非最新 token → 忽略废弃操作
                                        LogUtils.writeLog("Exception", mapOf(
                                            "msg" to "宽限期内收到旧请求的401，已忽略",
                                            "stackTrack" to stackTrace
                                        ))
                                    } else {
                                        //  token 与最新一致则清除
                                        TokenManager.invalidateToken()
                                    }
                                }
                            } else {
                                // 宽限期外才允许废弃
                                TokenManager.invalidateToken()
                            }
                        }
                        val errorBody = t.response()?.errorBody()
                        httpMsg = errorBody?.source()?.use {
                            val buffer = Buffer()
                            // An unknown length (-1) reads up to 8192 bytes. A length of 300 reads
                            // up to 300, and one of 20000 is capped at 8192.
                            val length = t.response()?.errorBody()?.contentLength() ?: 0L
                            it.read(buffer, if (length < 0L) 8192L else minOf(8192L, length))
                            buffer.readUtf8()
                        }
                        // The response's x-tid header becomes the log's xid. Without it, the log
                        // falls back to TidInterceptor's last tid.
                        t.response()?.headers()?.get("x-tid")
                    } else null
                val apiException = ApiException.from(t)
                // The exception is converted to a BaseModel, so all failures reach the same code
                // check below.
                val res = apiException.toResponse<OnlineOrderListModel>()
                LogUtils.writeLog(
                    "apiError", mapOf(
                        "phase" to 1,
                        "exception" to t.javaClass.simpleName,
                        "e.code" to if (t is HttpException) t.code() else "",
                        "code" to res.code,
                        "msg" to res.msg,
                        "httpMsg" to httpMsg,
                        "type" to apiException.type.name,
                        "cause" to (t.cause?.javaClass?.simpleName ?: "null"),
                        "xid" to (httpXid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to stackTrace
                    ),
                    force = true
                )
                // Returning here skips the phase 2 log, so phase 2 only covers responses the
                // server returned with a non-zero code.
                return@withContext res
            }
            response.apply {
                if (this.code != 0) {
                    LogUtils.writeLog(
                        "apiError", mapOf(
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

        // A code of 0 means success. Any other code, including one built from an exception, ends
        // the load with an error.
        return if (remote.code == 0) {
            val items = remote.data?.items ?: emptyList()
            val nextKey =
                remote.data?.anchor_id?.takeIf { it.isNotBlank() }
            // The first page (empty key) has no previous key. Later pages report their own anchor
            // as the previous key.
            val prevKey = if (key.isEmpty()) null else key
            LoadResult.Page(items, prevKey, nextKey)
        } else {
            // The error carries no message. Its details exist only in the apiError logs above.
            LoadResult.Error(Exception())
        }
    }
}
