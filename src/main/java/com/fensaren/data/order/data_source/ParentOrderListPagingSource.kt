/*
 * Loads order-list pages for Paging from `orderApi.queryParentOrder` on the IO dispatcher and
 * turns every outcome into a `BaseModel`. A failed call becomes an error model through
 * `ApiException`. A 401 may invalidate the token held by `TokenManager`. Failures are logged in
 * phases: 0 when offline, 1 when the call throws, 2 when the server answers with a non-zero code.
 * A code of 0 yields a page keyed by page number; any other code yields a `LoadResult.Error`.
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
import com.fensaren.data.order.model.OrderItemModel
import com.fensaren.data.order.model.OrderModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import session.UserSessionHolder
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

@StabilityInferred(parameters = 0)
class ParentOrderListPagingSource(
    private val orderApi: OrderApi,
    private val queryParams: MutableMap<String, Any>,
    private val pageSize: Int
) : PagingSource<Int, OrderItemModel>() {

    /**
     * Returning null makes every refresh start with a null key, which `load` treats as page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, OrderItemModel>): Int? = null

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, OrderItemModel> {
        // A null key, from the first load or a refresh, means page 1.
        val pageIndex = params.key ?: 1

        // The caller's map is changed in place, so paging keys from one load stay in it for the
        // next. When no user is signed in, `shop_id` is not set and any earlier value stays.
        queryParams["page_num"] = pageIndex
        queryParams["page_size"] = params.loadSize
        UserSessionHolder.currentUser.value?.shopId?.let { queryParams["shop_id"] = it }
        // The stack is taken on the calling coroutine before the switch to IO, and all three log
        // phases share it.
        val stackTrace = LogUtils.callStack()
        val baseModel: BaseModel<OrderModel> =
            withContext(Dispatchers.IO) {
                try {
                    if (!NetworkUtils.isConnected()) {
                        LogUtils.writeLog(
                            tag = "apiError",
                            mapOf(
                                "phase" to 0,
                                "msg" to "Network disconnect",
                                "stackTrace" to stackTrace,
                            ),
                            force = true
                        )
                        // Being offline is raised as an UnknownHostException. The catch
                        // below then turns it into an error model like any other failure.
                        throw UnknownHostException("Network disconnect")
                    }
                    orderApi.queryParentOrder(queryParams)
                } catch (e: Throwable) {
                    // Cancellation is thrown again, so a cancelled load stops and is not turned
                    // into an error page.
                    if (e is CancellationException) throw e
                    var httpMsg: String? = null
                    var xid: String? = null
                    if (e is retrofit2.HttpException) {
                        // The token is invalidated unless it was refreshed recently. After a
                        // recent refresh, it is invalidated only when no refresh is pending and
                        // the failed request carried the current token.
                        if (e.code() == 401) {
                            // A 401 from a request sent with an outdated token is ignored
                            if (TokenManager.isRecentlyRefreshed()) {
                                if (TokenManager.isRefreshRequested()) {
                                    LogUtils.writeLog(
                                        tag = "Exception",
                                        mapOf(
                                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                            "stackTrack" to stackTrace,
                                        )
                                    )
                                } else {
                                    // The token is read from the raw request's `Authorization`
                                    // header with `Bearer ` removed. If the header is missing,
                                    // this is null and is compared as such.
                                    val currentCallToken = e.response()?.raw()?.request?.header(
                                        "Authorization"
                                    )?.removePrefix(
                                        "Bearer "
                                    )
                                    if (currentCallToken != TokenManager.getCurrentToken()) {
                                        LogUtils.writeLog(
                                            tag = "Exception",
                                            mapOf(
                                                "msg" to "宽限期内收到旧请求的401，已忽略",
                                                "stackTrack" to stackTrace,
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
                        // This request id is logged; when it is missing,
                        // `TidInterceptor.getLastTid()` is used instead.
                        xid = e.response()?.headers()?.get("x-tid")
                        httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                            val buffer = Buffer()
                            // At most 8192 bytes of the error body are read. A content length of
                            // 300 reads 300, 20000 reads 8192, and an unknown length (-1) reads
                            // 8192.
                            val length = e.response()?.errorBody()?.contentLength()?.takeIf { it >= 0L } ?: 8192L
                            source.read(buffer, min(8192L, length))
                            buffer.readUtf8()
                        }
                    }
                    // From here on, the failure is carried as a model with a code and a message,
                    // like a server reply.
                    val apiException = ApiException.from(e)
                    val errorModel = apiException.toResponse<OrderModel>()
                    LogUtils.writeLog(
                        tag = "apiError",
                        mapOf(
                            "phase" to 1,
                            "exception" to e::class.java.simpleName,
                            "e.code" to if (e is HttpException) e.code() else "",
                            "code" to errorModel.code,
                            "msg" to errorModel.msg,
                            "httpMsg" to httpMsg,
                            "type" to apiException.type.name,
                            "cause" to (e.cause?.let { it::class.java.simpleName } ?: "null"),
                            "xid" to (xid ?: TidInterceptor.getLastTid()),
                            "stackTrace" to stackTrace,
                        ),
                        force = true
                    )
                    // This exits the `withContext` block, so the `.also` below is skipped. Phase 2
                    // is logged only for calls that returned a model with a non-zero code.
                    return@withContext errorModel
                }.also {
                    if (it.code != 0) {
                        LogUtils.writeLog(
                            tag = "apiError",
                            mapOf(
                                "phase" to 2,
                                "code" to it.code,
                                "msg" to it.msg,
                                "reason" to it.reason,
                                "data" to it.data,
                                "xid" to (it.xid ?: TidInterceptor.getLastTid()),
                                "stackTrace" to stackTrace,
                            ),
                            force = true
                        )
                    }
                }
            }
        // A null `data` becomes an empty list, which sets `nextKey` to null and ends paging.
        return if (baseModel.code == 0) {
            val items = baseModel.data?.items ?: emptyList()
            // With `pageSize` 20 and `loadSize` 60 at page 1, `nextKey` is 60/20 + 1 = 4, so the
            // next page skips the three pages already loaded. At page 4, `prevKey` is 3.
            LoadResult.Page(
                data = items,
                prevKey = if (pageIndex != 1) pageIndex - 1 else null,
                nextKey = if (items.isEmpty()) null else (params.loadSize / pageSize) + pageIndex
            )
        } else LoadResult.Error(Exception())
    }
}
