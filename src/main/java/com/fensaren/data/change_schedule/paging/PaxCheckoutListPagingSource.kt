/*
 * Loads pages of per-guest checkout statistics for a shift through a paging source and passes each
 * page's summary to a callback. Each load reads the request set on the instance, calls the API on
 * the IO dispatcher, and turns any failure or non-zero result code into a paging error. Failures
 * are logged with a phase number, and HTTP 401 responses may invalidate the stored token. The
 * running item count is kept on the instance and decides when there is no next page.
 */
package com.fensaren.data.change_schedule.paging

import androidx.paging.PagingSource
import java.net.UnknownHostException
import androidx.paging.PagingState
import app.log.LogUtils
import app.log.TidInterceptor
import app.shiftsettlement.api.ShiftSettlementApi
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.change_schedule.model.DishesStatisticsRequestModel
import com.fensaren.data.change_schedule.model.PaxCheckoutInfoModel
import com.fensaren.data.change_schedule.model.PaxCheckoutStatisticsModel
import com.fensaren.data.change_schedule.model.PaxCheckoutSummaryModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.TokenManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

/**
 * 分页数据源（分页加载时将summaryModel通过回调传出）
 */
class PaxCheckoutListPagingSource(
    private val api: ShiftSettlementApi,
    private val onSummary: (PaxCheckoutSummaryModel) -> Unit
) : PagingSource<Int, PaxCheckoutInfoModel>() {
    /**
     * Must be set before the first load; if it is null or has no shift id, every load fails
     * without calling the API.
     */
    var request: DishesStatisticsRequestModel? = null
    /**
     * Sum of items from all successful loads of this instance, compared with the server's total to
     * end paging; this class never resets it.
     */
    private var loadedCount = 0

    /**
     * Returning null makes a refresh start again from page 1, because a null key becomes page 1 in
     * load.
     */
    override fun getRefreshKey(state: PagingState<Int, PaxCheckoutInfoModel>): Int? = null

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, PaxCheckoutInfoModel> {
        // Read once into a local value, so a new request assigned while this load runs does not
        // affect it.
        val req = request
        if (req == null || req.shiftId.isNullOrEmpty()) return LoadResult.Error(
            CommonApiException()
        )
        val page = params.key ?: 1
        val queryMap = mapOf<String, Any?>(
            "shop_id" to req.shopId,
            "shift_id" to req.shiftId,
            "page_num" to page,
            "page_size" to req.pageSize
        )
        // Captured before switching to Dispatchers.IO, and reused in every log entry this load
        // writes.
        val stackTrack = LogUtils.callStack()
        val result = withContext(Dispatchers.IO) {
            try {
                if (!NetworkUtils.isConnected()) {
                    LogUtils.writeLog(
                        "apiError",
                        mapOf(
                            "phase" to 0,
                            "msg" to "Network disconnect",
                            "stackTrace" to stackTrack
                        ), force = true
                    )
                    throw UnknownHostException("Network disconnect")
                }
                // A non-zero code does not throw; the response is logged as phase 2 and then
                // turned into an error page at the final check.
                val response = api.queryPaxCheckoutStatistics(queryMap as Map<String, Any>)
                if (response.code != 0) {
                    LogUtils.writeLog(
                        "apiError",
                        mapOf(
                            "phase" to 2,
                            "code" to response.code,
                            "msg" to response.msg,
                            "reason" to response.reason,
                            "data" to response.data,
                            "xid" to (response.xid ?: TidInterceptor.getLastTid()),
                            "stackTrace" to stackTrack
                        ), force = true
                    )
                }
                response
            } catch (e: Throwable) {
                // Cancellation is rethrown so the paging coroutine stops, instead of becoming an
                // error response.
                if (e is CancellationException) throw e
                val httpException = if (e is HttpException) e else null
                var httpMsg: String? = null
                var httpXid: String? = null
                if (httpException != null) {
                    // 401：刷新宽限期内，只有请求所带 token 与当前 token 一致时才使其失效
                    if (httpException.code() == 401) {
                        // Inside the grace period after a token refresh, a 401 may come from a
                        // request sent with the old token, so it does not always invalidate the
                        // token.
                        if (TokenManager.isRecentlyRefreshed()) {
                            // While a refresh is requested, the 401 is only logged, whatever token
                            // the request carried.
                            if (TokenManager.isRefreshRequested()) {
                                LogUtils.writeLog(
                                    "Exception",
                                    mapOf(
                                        "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                        "stackTrack" to stackTrack
                                    )
                                )
                            } else {
                                val authHeader =
                                    httpException.response()?.raw()?.request?.header("Authorization")
                                // Takes the token from the failed request's Authorization header;
                                // if the header is missing, this is null and equals the current
                                // token only when that is also null.
                                val reqToken = authHeader?.removePrefix("Bearer ")
                                val currentToken = TokenManager.getCurrentToken()

                                if (reqToken != currentToken) {
                                    LogUtils.writeLog(
                                        "Exception",
                                        mapOf(
                                            "msg" to "宽限期内收到旧请求的401，已忽略",
                                            "stackTrack" to stackTrack
                                        )
                                    )
                                } else {
                                    TokenManager.invalidateToken()
                                }
                            }
                        } else {
                            // Outside the grace period, every 401 invalidates the token.
                            TokenManager.invalidateToken()
                        }
                    }
                    httpXid = httpException.response()?.headers()?.get("x-tid")
                    // Reads at most 8192 bytes of the error body for the log: a body of length 300
                    // reads up to 300 bytes, and an unknown length (-1) falls back to 8192.
                    httpMsg = httpException.response()?.errorBody()
                        ?.let { responseBody ->
                            responseBody.source().use { source ->
                                Buffer().also { buffer ->
                                    source.read(
                                        buffer,
                                        minOf(
                                            8192L,
                                            responseBody
                                                .contentLength()
                                                .takeIf { it >= 0 } ?: 8192L
                                        )
                                    )
                                }.readUtf8()
                            }
                        }
                }
                // Turns the exception into a response of the same type as a success, so both
                // branches return one value that is checked by code below.
                val apiException = ApiException.from(e)
                val errorResp = apiException.toResponse<PaxCheckoutStatisticsModel>()
                LogUtils.writeLog(
                    "apiError",
                    mapOf(
                        "phase" to 1,
                        "exception" to e::class.java.simpleName,
                        "e.code" to (httpException?.code() ?: ""),
                        "code" to errorResp.code,
                        "msg" to errorResp.msg,
                        "httpMsg" to httpMsg,
                        "type" to apiException.type.name,
                        "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                        "xid" to (httpXid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to stackTrack
                    ), force = true
                )
                errorResp
            }
        }
        if (result.code == 0) {
            // The summary is passed on for each successful page that includes one, before that
            // page is returned.
            result.data?.summary?.let { summary -> onSummary(summary) }
            val items = result.data?.items ?: emptyList()
            loadedCount += items.size
            // Example with total 45 and 20 items per page: page 1 brings the count to 20 with next
            // key 2, page 2 to 40 with next 3, and page 3 to 45 with no next key. Page 1 has no
            // previous key. A missing total counts as 0, which ends paging after one page.
            return LoadResult.Page(
                items, if (page == 1) null else page - 1,
                if (loadedCount >= (result.data?.total ?: 0)) null else page + 1
            )
        } else {
            // Any non-zero code, whether from the server or from a caught exception, becomes the
            // same generic paging error.
            return LoadResult.Error(CommonApiException())
        }
    }
}
