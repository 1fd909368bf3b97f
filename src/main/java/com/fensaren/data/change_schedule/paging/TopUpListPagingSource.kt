/*
 * Loads one page of shift top-up records for the Paging library, using the shop, shift and page
 * size from `request`. Each load goes out on the IO dispatcher. Failures there are logged and
 * turned into a response object, so one result check decides between a page and an error. `api`
 * and `request` must be set before the first load.
 */
package com.fensaren.data.change_schedule.paging

import com.fensaren.project_common.model.BaseListModel
import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.log.LogUtils
import app.log.TidInterceptor
import app.shiftsettlement.api.ShiftSettlementApi
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.change_schedule.model.DishesStatisticsRequestModel
import com.fensaren.data.change_schedule.model.ShiftTopUpModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.TokenManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import java.net.UnknownHostException
import kotlin.coroutines.cancellation.CancellationException

/**
 * The `loadedCount` field keeps its value between loads of the same instance, and the next key
 * depends on it.
 */
class TopUpListPagingSource : PagingSource<Int, ShiftTopUpModel>() {

    lateinit var api: ShiftSettlementApi
    var request: DishesStatisticsRequestModel? = null
    private var loadedCount = 0

    /**
     * Returning null makes every refresh restart from page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, ShiftTopUpModel>): Int? = null
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ShiftTopUpModel> {
        // A missing request or a null or empty shift id gives an error without calling the API.
        val requestEntity = request ?: return LoadResult.Error(CommonApiException())
        val shiftId = requestEntity.shiftId ?: return LoadResult.Error(CommonApiException())
        if (shiftId.isEmpty()) {
            return LoadResult.Error(CommonApiException())
        }
        val currentPage: Int = params.key ?: 1
        val param = mapOf(
            "shop_id" to requestEntity.shopId,
            "shift_id" to shiftId,
            "page_num" to currentPage,
            "page_size" to requestEntity.pageSize
        )
        // The call stack is captured before switching to the IO dispatcher, so log entries point
        // at the caller.
        val stackTrace = LogUtils.callStack()
        val result = withContext(Dispatchers.IO) {
            try {
                // Throwing here sends the offline case through the same catch and conversion as a
                // real host failure.
                if (!NetworkUtils.isConnected()) {
                    LogUtils.writeLog("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), force = true)
                    throw UnknownHostException("Network disconnect")
                }
                val response = api.queryTopUpStatistics(param)
                if (response.code != 0) {
                    LogUtils.writeLog("apiError", mapOf("phase" to 2, "code" to response.code, "msg" to response.msg, "reason" to response.reason, "data" to response.data, "xid" to (response.xid ?: TidInterceptor.getLastTid()), "stackTrace" to stackTrace), force = true)
                }
                response
            } catch (ex: Throwable) {
                // Cancellation is rethrown, so Paging can cancel the load and it is not reported
                // as an API error.
                if (ex is CancellationException) throw ex
                var xid: String? = null
                var httpMsg: String? = null
                if (ex is HttpException) {
                    if (ex.code() == 401) {
                        // The token is invalidated outside the recent-refresh window. Inside it, a
                        // 401 is ignored while a refresh is requested. Otherwise the token is
                        // invalidated only if the failed request's bearer token matches the
                        // current one, so late replies to old requests cannot drop a fresh token.
                        if (TokenManager.isRecentlyRefreshed()) {
                            if (TokenManager.isRefreshRequested()) {
                                LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                            } else {
                                val req401Token = ex.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                                val currentToken = TokenManager.getCurrentToken()
                                if (req401Token == currentToken) {
                                    TokenManager.invalidateToken()
                                } else {
                                    LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                                }
                            }
                        } else {
                            TokenManager.invalidateToken()
                        }
                    }
                    // When the `x-tid` header is absent, the log falls back to
                    // `TidInterceptor.getLastTid()`.
                    xid = ex.response()?.headers()?.get("x-tid")
                    // At most 8192 bytes of the error body are read, so a body of 20000 bytes is
                    // cut to its first 8192.
                    httpMsg = ex.response()?.errorBody()?.source()?.use {
                        val buffer = Buffer().apply {
                            val contentLength = ex.response()?.errorBody()?.contentLength() ?: 0L
                            // an unknown length (-1) still reads up to 8 KB
                            it.read(this, if (contentLength < 0) 8192L else minOf(8192L, contentLength))
                        }
                        buffer.readUtf8()
                    }
                }
                val exception = ApiException.from(ex)
                val res = exception.toResponse<BaseListModel<ShiftTopUpModel>>()
                LogUtils.writeLog("apiError", mapOf("phase" to 1, "exception" to ex::class.java.simpleName, "e.code" to if (ex is HttpException) ex.code() else "", "code" to res.code, "msg" to res.msg, "httpMsg" to httpMsg, "type" to exception.type.name, "cause" to (ex.cause?.javaClass?.simpleName ?: "null"), "xid" to (xid ?: TidInterceptor.getLastTid()), "stackTrace" to stackTrace), force = true)
                res
            }
        }
        return if (result.code == 0) {
            val payload = result.data
            val items: List<ShiftTopUpModel> = payload?.items.orEmpty()
            // A worked example with a page size of 20 and a total of 45: pages 1 and 2 bring
            // `loadedCount` to 40, so the next key is 3. Page 3 adds 5, making 45, which is not
            // below 45, so `nextKey` is null.
            loadedCount += items.size
            val totalCount = payload?.total ?: 0
            val hasMore = loadedCount < totalCount
            // Page 1 has no previous key, so prepending stops there.
            val prevKey = if (currentPage != 1) currentPage - 1 else null
            val nextKey = if (hasMore) currentPage + 1 else null
            LoadResult.Page(items, prevKey, nextKey)
        } else {
            LoadResult.Error(CommonApiException())
        }
    }
}
