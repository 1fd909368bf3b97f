/*
 * Loads product category statistics for one shift through Paging 3, calling the shift-settlement
 * API on the IO dispatcher with query parameters built from the mutable request field. The caller
 * must assign request, with a non-empty shiftId, before a load runs. Otherwise load returns an
 * error straight away. Disconnection and HTTP failures are caught, logged and turned into a
 * response object of the same type, and an HTTP 401 may invalidate the stored token. Only a
 * response with code 0 becomes a page, and its item count is added to loadedCount.
 */
package com.fensaren.data.change_schedule.paging

import com.fensaren.project_common.model.BaseListModel
import java.net.UnknownHostException
import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.shiftsettlement.api.ShiftSettlementApi
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.change_schedule.model.DishesStatisticsRequestModel
import com.fensaren.data.change_schedule.model.ProductCategoryModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.TokenManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.math.min
import kotlin.coroutines.cancellation.CancellationException

class CategoryListPagingSource(private val apiService: ShiftSettlementApi) : PagingSource<Int, ProductCategoryModel>() {

    /**
     * Running total of items across successful loads; nothing in this class resets it, so it keeps
     * growing across refreshes of the same instance.
     */
    var loadedCount = 0
    /**
     * Read once at the start of each load, so changing it affects only later loads, not one
     * already running.
     */
    var request:DishesStatisticsRequestModel? = null
    override fun getRefreshKey(state: PagingState<Int, ProductCategoryModel>): Int? {
        // With no refresh key, a refresh falls back to page 1 through the default in load.
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ProductCategoryModel> {
        val localRequest = request ?: return LoadResult.Error(CommonApiException())
        if (localRequest.shiftId.isNullOrEmpty()) {
            return LoadResult.Error(CommonApiException())
        }
        // An initial load without a key asks for page 1.
        val pageindex = params.key ?: 1
        val param = mapOf(
            "shop_id" to localRequest.shopId,
            "shift_id" to localRequest.shiftId,
            "status" to localRequest.status,
            "page_num" to pageindex,
            "page_size" to localRequest.pageSize
        )

        // Captured before switching threads so the log records the caller's stack rather than the
        // IO worker's.
        val stackTrace = LogUtils.callStack()
        val response = withContext(Dispatchers.IO) {
            try {
                // Throwing here sends the offline case through the catch below, so it produces the
                // same converted error response as a real failure.
                if (NetworkUtils.isConnected().not()) {
                    LogUtils.writeLog(
                        "apiError",
                        mapOf(
                            "phase" to 0,
                            "msg" to "Network disconnect",
                            "stackTrace" to stackTrace,
                        ),
                        force = true
                    )
                    throw UnknownHostException("Network disconnect")
                }
                // A non-zero code is only logged here; the response is still returned, and the
                // code check after withContext turns it into an error.
                apiService.queryCategoryStatistics(param).apply {
                    if (this.code != 0) {
                        LogUtils.writeLog(
                            "apiError",
                            mapOf(
                                "phase" to 2,
                                "code" to this.code,
                                "msg" to this.msg,
                                "reason" to this.reason,
                                "data" to this.data,
                                "xid" to (this.xid ?: TidInterceptor.getLastTid()),
                                "stackTrace" to stackTrace,
                            ),
                            force = true
                        )
                    }
                }
            } catch (e: Throwable) {
                // Rethrowing keeps coroutine cancellation working instead of converting it into an
                // error response.
                if (e is CancellationException) throw e
                var xTid: String? = null
                var errMsg: String? = null
                if (e is HttpException) {
                    if (e.code() == 401) {
                        // Within the recent-refresh window a 401 may come from a request sent with
                        // an older token, so the token is not dropped blindly.
                        if (TokenManager.isRecentlyRefreshed()) {
                            if (TokenManager.isRefreshRequested()) {
                                LogUtils.writeLog(
                                    "Exception",
                                    mapOf(
                                        "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                        "stackTrack" to stackTrace,
                                    )
                                )
                            } else {
                                // Only a 401 for the token currently in use invalidates it
                                val oldToken =
                                    e.response()?.raw()?.request?.header("Authorization")?.removePrefix(
                                        "Bearer "
                                    )
                                // The Authorization header of the failed request is compared with
                                // the current token: a mismatch means the 401 was for a token that
                                // has already been replaced.
                                if (oldToken != TokenManager.getCurrentToken()) {
                                    LogUtils.writeLog(
                                        "Exception",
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
                            // Outside the refresh window any 401 invalidates the token.
                            TokenManager.invalidateToken()
                        }
                    }
                    val responseBody = e.response()
                    xTid = responseBody?.headers()?.get("x-tid")
                    val errorBody = responseBody?.errorBody()
                    // Read at most 8 KiB of the error body for the log
                    errMsg = errorBody?.source()?.use { source ->
                        val buffer = Buffer()
                        // contentLength is -1 when the length is unknown, giving an 8192-byte cap.
                        // A 300-byte body reads up to 300 bytes, and a 20000-byte body is cut to
                        // 8192.
                        val peak = e.response()?.errorBody()?.contentLength() ?: 0L
                        source.read(buffer, if (peak < 0L) 8192L else min(8192L, peak))
                        buffer.readUtf8()
                    }
                }
                // Converting the throwable gives the catch branch the same result type as the try
                // branch, so withContext always yields one response value.
                val check = ApiException.from(e)
                val response = check.toResponse<BaseListModel<ProductCategoryModel>>()
                LogUtils.writeLog(
                    "apiError",
                    mapOf(
                        "phase" to 1,
                        "exception" to e.javaClass.simpleName,
                        "e.code" to (if (e is HttpException) e.code() else ""),
                        "code" to (response.code),
                        "msg" to (response.msg),
                        "httpMsg" to errMsg,
                        "type" to check.type.name,
                        "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                        "xid" to (xTid?: TidInterceptor.getLastTid()),
                        "stackTrace" to stackTrace,
                    ),
                    force = true
                )
                response
            }
        }
        // Only code 0 counts as success; missing data or items give an empty page. Both keys are
        // null, so Paging never asks for a second page.
        if (response.code == 0) {
            loadedCount += response.data?.items?.size ?: 0
            return LoadResult.Page(response.data?.items ?: emptyList(), null, null)
        }
        // A failure is reported as a generic exception, so the caller does not see the response
        // code or message.
        return LoadResult.Error(CommonApiException())
    }

}
