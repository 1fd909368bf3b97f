/*
 * Loads pages of delivery order history from the order API for Paging 3, keyed by a 1-based page
 * number. Each load writes paging and shop fields into the shared request map, then calls the API
 * on the IO dispatcher. Failures are logged with a phase number (0 offline, 1 exception, 2 nonzero
 * business code) and turned into a response-shaped value. A code of 0 yields a page; any other
 * code yields an error result. A 401 may invalidate the stored token, depending on the token
 * manager's grace-period state.
 */
package com.fensaren.data.order.data_source

import androidx.paging.PagingSource
import java.net.UnknownHostException
import androidx.paging.PagingState
import app.data.api.OrderApi
import app.log.LogUtils
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.order.model.NewOnlineOrderItemModel
import com.fensaren.data.order.model.NewOnlineOrderListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import session.UserSessionHolder
import retrofit2.Response
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

class OnlineOrderListPagingSource : PagingSource<Int, NewOnlineOrderItemModel>() {

    /**
     * Both lateinit fields must be assigned before the first load, or accessing them throws.
     */
    lateinit var api: OrderApi
    /**
     * This one map is reused and mutated by every load, so keys written by an earlier load stay in
     * it.
     */
    lateinit var requestParams: MutableMap<String, Any>
    /**
     * Divides loadSize when computing the next key, so it must be nonzero before any non-empty
     * page is returned.
     */
    var pageStride = 0

    /**
     * A null key makes a refresh restart from page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, NewOnlineOrderItemModel>): Int? {
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, NewOnlineOrderItemModel> {
        val pageNumber = params.key ?: 1

        requestParams["page_num"] = pageNumber
        requestParams["page_size"] = params.loadSize

        // shop_id is written only when the current user has one; otherwise the value from an
        // earlier load stays in the map.
        val user = UserSessionHolder.currentUser().value
        user?.shopId?.let { requestParams["shop_id"] = it }

        // Captured before switching to the IO dispatcher, so the logs point at the caller rather
        // than at the coroutine.
        val stackTrace = LogUtils.callStack()

        val ret: BaseModel<NewOnlineOrderListModel> = withContext(Dispatchers.IO) {
            val resp = try {
                // The offline case throws into the catch below, so it is logged as phase 0 and
                // then again as phase 1.
                if (!NetworkUtils.isConnected()) {
                    LogUtils.writeLog(
                        "apiError", mapOf(
                            "phase" to 0,
                            "msg" to "Network disconnect",
                            "stackTrace" to stackTrace
                        ),
                        force = true
                    )
                    throw UnknownHostException("Network disconnect")
                }
                api.getDeliveryOrderHistory(requestParams)
            } catch (e: Throwable) {
                // Rethrowing keeps coroutine cancellation from being reported as a failed load.
                if (e is CancellationException) throw e
                var xid: String? = null
                var httpMsg: String? = null
                if (e is HttpException) {
                    if (e.code() == 401) {
                        // Within the grace window the 401 is only logged when a refresh was
                        // requested or when the request carried a different token than the current
                        // one; otherwise the token is invalidated.
                        if (TokenManager.isRecentlyRefreshed()) {
                            if (TokenManager.isRefreshRequested()) {
                                LogUtils.writeLog(
                                    "Exception",
                                    mapOf(
                                        "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                        "stackTrack" to stackTrace
                                    )
                                )
                            } else {
                                val authHeader =
                                    e.response()?.raw()?.request?.header("Authorization")
                                // For example, "Bearer abc" becomes "abc" for the comparison; a
                                // missing header gives null.
                                val reqToken = authHeader?.removePrefix("Bearer ")
                                if (reqToken != TokenManager.getCurrentToken()) {
                                    LogUtils.writeLog(
                                        "Exception",
                                        mapOf(
                                            "msg" to "宽限期内收到旧请求的401，已忽略",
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
                    // The x-tid response header, when present, is preferred over TidInterceptor's
                    // last tid in the log.
                    xid = e.response()?.headers()?.get("x-tid")
                    val errorBody = e.response()?.errorBody()
                    errorBody?.source()?.use { source ->
                        val buffer = Buffer()
                        val contentLength = errorBody.contentLength()
                        // Read at most 8 KB; the length is -1 when the server does not send it
                        val bytesToRead = if (contentLength < 0) 8192L else minOf(8192L, contentLength)
                        source.read(buffer, bytesToRead)
                        httpMsg = buffer.readUtf8()
                    }
                }
                // The exception becomes a response of the same type as a successful call, so the
                // code check below decides the result on both paths.
                val apiEx = ApiException.from(e)
                val errResp = apiEx.toResponse<NewOnlineOrderListModel>()
                LogUtils.writeLog(
                    "apiError", mapOf(
                        "phase" to 1,
                        "exception" to e.javaClass.simpleName,
                        "e.code" to (if (e is HttpException) e.code() else ""),
                        "code" to errResp.code,
                        "msg" to errResp.msg,
                        "httpMsg" to httpMsg,
                        "type" to apiEx.type.name,
                        "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                        "xid" to (xid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to stackTrace
                    ),
                    force = true
                )
                return@withContext errResp
            }
            // A nonzero business code is logged here but still returned as the response.
            if (resp.code != 0) {
                LogUtils.writeLog(
                    "apiError", mapOf(
                        "phase" to 2,
                        "code" to resp.code,
                        "msg" to resp.msg,
                        "reason" to resp.reason,
                        "data" to resp.data,
                        "xid" to (resp.xid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to stackTrace
                    ),
                    force = true
                )
            }
            resp
        }
        return when (ret.code) {
            0 -> LoadResult.Page(
                ret.data?.items ?: emptyList(),
                if (pageNumber == 1) null else pageNumber - 1,
                if (ret.data?.items.isNullOrEmpty()) null else (params.loadSize / pageStride) + pageNumber
            )

            else -> LoadResult.Error(Exception())
        }
    }

    companion object
}
