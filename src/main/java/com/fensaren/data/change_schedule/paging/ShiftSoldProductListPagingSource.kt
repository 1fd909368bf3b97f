/*
 * Loads pages of sold products for a shop through the shift settlement API for the Android Paging
 * library. Callers must set api and request before the first load. Load then builds query
 * parameters from request, runs the call on the IO dispatcher, and logs any server, network or
 * local failure. Each failure caught in the call becomes a response object, so a single code check
 * decides between a Page and an Error. loadedCount is shared across loads of one instance and
 * decides when the last page has been reached.
 */
package com.fensaren.data.change_schedule.paging

import com.fensaren.project_common.model.BaseListModel
import java.net.UnknownHostException
import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.shiftsettlement.api.ShiftSettlementApi
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.change_schedule.model.DishesStatisticsRequestModel
import com.fensaren.data.change_schedule.model.ProductSkuModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

class ShiftSoldProductListPagingSource : PagingSource<Int, ProductSkuModel>() {

    lateinit var api: ShiftSettlementApi
    var request: DishesStatisticsRequestModel? = null
    /**
     * Running sum of items received by this instance. It only grows, so counting from page 1 again
     * needs a new instance.
     */
    var loadedCount = 0

    /**
     * Returning null makes a refresh start from the default key, which load maps to page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, ProductSkuModel>): Int? = null

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ProductSkuModel> {
        // Without a request no query can be built, so an error is returned before any API call.
        if (request == null) {
            return LoadResult.Error(CommonApiException())
        }
        // Keys are 1-based page numbers, and the initial load has no key.
        val page = params.key ?: 1
        val queryParams = mapOf(
            "shop_id" to request!!.shopId,
            "is_query_for_pending" to true,
            "page_num" to page,
            "page_size" to request!!.pageSize
        )
        // Captured before switching dispatchers, so every log entry from this load carries the
        // caller's stack.
        val stackTrace = LogUtils.callStack()
        val response = withContext(Dispatchers.IO) {
            try {
                if (NetworkUtils.isConnected()) {
                    // A nonzero code from a completed HTTP call is logged as a server error but
                    // still returned, so it reaches the Error branch below.
                    api.listSoldDishes(queryParams).also {
                        if (it.code != 0) {
                            //失败来源 0：无网络 1：本地错误 2：服务器错误
                            LogUtils.writeLog(
                                "apiError", mapOf(
                                    "phase" to 2, "code" to it.code, "msg" to it.msg,
                                    "reason" to it.reason, "data" to it.data,
                                    "xid" to (it.xid ?: TidInterceptor.getLastTid()),
                                    "stackTrace" to stackTrace), force = true)
                        }
                    }
                } else {
                    LogUtils.writeLog(
                        "apiError", mapOf("phase" to 0, "msg" to "Network disconnect",
                        "stackTrace" to stackTrace), force = true)
                    // Thrown inside the try, so the catch logs it a second time as a local error
                    // and converts it into a response.
                    throw UnknownHostException("Network disconnect")
                }
            } catch (e: Throwable) {
                // Cancellation is rethrown so the paging coroutine can stop instead of producing
                // an error page.
                if (e is CancellationException) throw e
                //失败来源 0：无网络 1：本地错误 2：服务器错误
                var httpMsg: String? = null
                var xTid: String? = null
                if (e is HttpException) {
                    if (e.code() == 401) {
                        // During the grace period a 401 is ignored while PIN login runs, or when
                        // the request carried an older token; otherwise the token is invalidated.
                        if (TokenManager.isRecentlyRefreshed()) {
                            if (TokenManager.isRefreshRequested()) {
                                LogUtils.writeLog(
                                    "Exception", mapOf(
                                        "msg" to "PIN\u767b\u5f55\u8fdb\u884c\u4e2d\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                        "stackTrack" to stackTrace))
                            } else {
                                // The token this failed request actually sent, with the Bearer
                                // prefix removed, is compared with the current one. A 401 from a
                                // request made before a refresh therefore does not invalidate the
                                // new token.
                                val token = e.response()?.raw()?.request?.header("Authorization")
                                    ?.removePrefix("Bearer ")
                                if (token != TokenManager.getCurrentToken()) {
                                    LogUtils.writeLog(
                                        "Exception", mapOf(
                                            "msg" to "\u5bbd\u9650\u671f\u5185\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                            "stackTrack" to stackTrace))
                                } else {
                                    TokenManager.invalidateToken()
                                }
                            }
                        } else {
                            TokenManager.invalidateToken()
                        }
                    }
                    // The server's trace id, when present, is logged in place of the last one
                    // recorded by TidInterceptor.
                    xTid = e.response()?.headers()?.get("x-tid")
                    httpMsg = e.response()?.errorBody()?.let { body ->
                        body.source().use { source ->
                            // contentLength is -1 when unknown, and read() rejects a negative count
                            val length = body.contentLength().takeIf { it >= 0 } ?: (8 * 1024L)
                            Buffer().let {
                                // At most 8 KB of the error body is read. For example, a 20 KB
                                // body yields at most its first 8192 bytes, and an unknown length
                                // is also capped at 8192.
                                source.read(it, minOf(8 * 1024L, length))  //读取前8K
                                it.readUtf8()
                            }
                        }
                    }
                }
                val exp = ApiException.from(e)
                // This result, not a thrown exception, is what withContext returns, so success and
                // failure both reach the same code check below.
                val result = exp.toResponse<BaseListModel<ProductSkuModel>>()
                LogUtils.writeLog(
                    "apiError", mapOf(
                        "phase" to 1, "exception" to e.javaClass.simpleName,
                        "e.code" to if (e is HttpException) e.code() else "",
                        "code" to result.code, "msg" to result.msg,
                        "httpMsg" to httpMsg, "type" to exp.type.name,
                        "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                        "xid" to (xTid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to stackTrace), force = true)
                result
            }
        }


        if (response.code == 0) {
            val receivedItems = response.data?.items?.size ?: 0
            
            loadedCount += receivedItems

            val total = response.data?.total ?: 0

            // With pageSize 20 and total 45, page 1 gives loadedCount 20 and next key 2. Page 2
            // gives 40 and next key 3. Page 3 returns 5 items, 45 reaches total, and paging stops.
            // A missing total counts as 0 and ends paging after the first page.
            val nextKey = if (loadedCount >= total) {
                null // 已加载完所有数据，没有更多
            } else {
                page + 1 // 还有更多数据，返回下一页
            }

            // Page 1 has no previous page, and later pages point one page back.
            val prevKey = if (page == 1) null else page - 1

            return LoadResult.Page(
                data = response.data?.items ?: emptyList(),
                prevKey = prevKey,
                nextKey = nextKey,
            )

        } else {
            // Any nonzero code, including converted exceptions, ends as a generic error, and the
            // response message is not passed on.
            return LoadResult.Error(CommonApiException())
        }
    }
}
