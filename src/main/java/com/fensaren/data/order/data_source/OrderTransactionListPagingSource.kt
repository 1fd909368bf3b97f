/*
 * Loads pages of order transactions for the Paging library by calling the order API with a shared,
 * mutable map of query parameters. Before each request, load writes the page number, the page size
 * and, when the current user has one, the shop id into that map, then runs the call on the IO
 * dispatcher. Every failure, whether a dropped network, a thrown exception or a nonzero result
 * code, is logged and ends as a LoadResult.Error. An HTTP 401 may invalidate the token through
 * TokenManager, unless it is judged to come from a request made with an older token. The api field
 * and itemsPerPage must be set before Paging calls load.
 */
package com.fensaren.data.order.data_source

import androidx.paging.PagingSource
import java.net.UnknownHostException
import androidx.paging.PagingState
import app.data.api.OrderApi
import app.log.LogUtils
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.order.model.transaction.OrderTransactionItemModel
import com.fensaren.data.order.model.transaction.OrderTransactionModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import session.UserSessionHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

class OrderTransactionListPagingSource : PagingSource<Int, OrderTransactionItemModel>() {

    companion object {}

    /**
     * Must be assigned before the first load, or reading it throws.
     */
    lateinit var api: OrderApi

    /**
     * Kept across loads, so each call overwrites page_num and page_size and leaves any other
     * caller-supplied entries in place.
     */
    val queryParams: MutableMap<String, Any?> = mutableMapOf()

    /**
     * Used to turn one load size into a count of pages when the next key is computed.
     */
    var itemsPerPage: Int = 0

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, OrderTransactionItemModel> {

        // A null key, as on the first load or a refresh, starts at page 1.
        val page = params.key ?: 1

        queryParams["page_num"] = page
        queryParams["page_size"] = params.loadSize

        val businessUser = UserSessionHolder.currentUser.value
        businessUser?.let { user ->
            user.shopId?.let { shopId ->
                queryParams["shop_id"] = shopId
            }
        }

        // Captured before switching to the IO dispatcher, so each log entry holds the stack of the
        // calling code rather than the worker thread.
        val stackTrace = LogUtils.callStack()

        val response: BaseModel<OrderTransactionModel> = withContext(Dispatchers.IO) {
            try {
                if (!NetworkUtils.isConnected()) {
                    LogUtils.writeLog("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), force = true)
                    throw UnknownHostException("Network disconnect")
                }
                val result = api.queryTransactions(queryParams)
                if (result.code != 0) {
                    LogUtils.writeLog("apiError", mapOf(
                        "phase" to 2,
                        "code" to result?.code,
                        "msg" to result?.msg,
                        "reason" to result?.reason,
                        "data" to result?.data,
                        "xid" to (result?.xid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to stackTrace
                    ), force = true)
                }
                result
            } catch (t: Throwable) {
                // Rethrown so coroutine cancellation propagates instead of becoming an error
                // result.
                if (t is CancellationException) throw t
                var e: HttpException? = null
                var eCode: Any = ""
                var xid: String? = null
                var httpMsg: String? = null
                if (t is HttpException) {
                    e = t
                    eCode = t.code()
                    // A 401 always invalidates the token unless a refresh happened recently. In
                    // that window it is ignored if a refresh is already requested, or if the
                    // Bearer token the request sent differs from the current token. For example, a
                    // request sent with token A that returns 401 after a recent refresh to token B
                    // is only logged.
                    if (t.code() == 401) {
                        if (TokenManager.isRecentlyRefreshed()) {
                            if (TokenManager.isRefreshRequested()) {
                                // PIN登录进行中 收到旧请求的401，已忽略
                                LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                            } else {
                                val authHeader = t.response()?.raw()?.request?.header("Authorization")
                                val requestToken = authHeader?.removePrefix("Bearer ")
                                val currentToken = TokenManager.getCurrentToken()
                                if (requestToken != currentToken) {
                                    // 宽限期内 收到旧请求的401，已忽略
                                    LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                                } else {
                                    TokenManager.invalidateToken()
                                }
                            }
                        } else {
                            TokenManager.invalidateToken()
                        }
                    }
                    xid = e.response()?.headers()?.get("x-tid")
                    httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                        val buffer = Buffer()
                        // Reads at most 8192 bytes of the error body. An unknown length (negative)
                        // also uses 8192, and a length of 300 reads 300.
                        source.read(buffer, (t.response()?.errorBody()?.contentLength() ?: 0L).let { if (it < 0L) 8192L else minOf(8192L, it) })
                        buffer.readUtf8()
                    }
                }
                // Turns any throwable into a result with a nonzero code, so the check below sends
                // it to LoadResult.Error.
                val apiEx = ApiException.from(t)
                val resultError = apiEx.toResponse<OrderTransactionModel>()

                LogUtils.writeLog("apiError", mapOf(
                    "phase" to 1,
                    "exception" to t.javaClass.simpleName,
                    "e.code" to eCode,
                    "code" to resultError.code,
                    "msg" to resultError.msg,
                    "httpMsg" to httpMsg,
                    "type" to apiEx.type.name,
                    "cause" to (t.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ), force = true)
                resultError
            }
        }

        if (response.code == 0) {
            val transactions = response.data?.items ?: emptyList()
            // An empty or missing item list ends paging. Otherwise the key advances by the number
            // of pages just loaded: a load size of 60 with itemsPerPage 20 moves from page 1 to
            // page 4.
            val nextKey = if (response.data?.items.isNullOrEmpty()) {
                null
            } else {
                page + (params.loadSize / itemsPerPage)
            }
            return LoadResult.Page(
                data = transactions,
                prevKey = if (page == 1) null else page - 1,
                nextKey = nextKey
            )
        } else {
            return LoadResult.Error(Exception())
        }
    }

    override fun getRefreshKey(state: PagingState<Int, OrderTransactionItemModel>): Int? {
        // With no refresh key, a refresh starts again from page 1.
        return null
    }

}
