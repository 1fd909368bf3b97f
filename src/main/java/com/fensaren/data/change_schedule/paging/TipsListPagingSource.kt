/*
 * Loads pages of shift tip records for a paged list by calling the shift settlement API on the IO
 * dispatcher. Each call sends the shop, shift, page number and page size from the request. Callers
 * must set api and request before the first load, and a missing request or empty shift id returns
 * an error without any call. Network, HTTP and business failures are logged and reduced to a
 * non-zero response code, which becomes a load error; some 401 responses also invalidate the
 * token. Paging stops once the running count of loaded items reaches the total the server reports.
 */
package com.fensaren.data.change_schedule.paging

import com.fensaren.project_common.model.BaseListModel
import java.net.UnknownHostException
import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.log.LogUtils
import app.log.TidInterceptor
import app.shiftsettlement.api.ShiftSettlementApi
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.change_schedule.model.DishesStatisticsRequestModel
import com.fensaren.data.change_schedule.model.ShiftTipsModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.TokenManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.math.min
import kotlin.coroutines.cancellation.CancellationException

class TipsListPagingSource :
    PagingSource<Int, ShiftTipsModel>() {

    /**
     * Must be assigned before load runs, since reading it uninitialised throws
     * UninitializedPropertyAccessException.
     */
    lateinit var api: ShiftSettlementApi

    /**
     * Read once at the start of each load; if it is null or its shiftId is null or empty, load
     * returns an error.
     */
    var request: DishesStatisticsRequestModel? = null

    /**
     * Running total of items across all pages loaded by this instance, compared with the server
     * total to end paging; nothing here resets it.
     */
    var loadedCount = 0

    override fun getRefreshKey(state: PagingState<Int, ShiftTipsModel>): Int? {
        // Returning null makes a refresh start again from the default first page, key 1.
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ShiftTipsModel> {
        val request = this.request
        if (request == null || request.shiftId.isNullOrEmpty()) {
            return LoadResult.Error(CommonApiException())
        }

        // The initial load has no key, so it requests page 1.
        val pageNumber = params.key ?: 1
        val map = mapOf(
            "shop_id" to request.shopId,
            "shift_id" to request.shiftId,
            "page_num" to pageNumber,
            "page_size" to request.pageSize,
        )

        // Captured before switching dispatcher so the logged trace shows the caller's stack.
        val stackTraceString = LogUtils.callStack()
        val model = withContext(Dispatchers.IO) {
            try {
                // Fails fast when offline; the thrown exception is caught below and converted like
                // any other failure.
                if (!NetworkUtils.isConnected()) {
                    LogUtils.writeLog(
                        "apiError",
                        mapOf(
                            "phase" to 0,
                            "msg" to "Network disconnect",
                            "stackTrace" to stackTraceString
                        ),
                        force = true
                    )
                    throw UnknownHostException("Network disconnect")
                }
                val body = api.listShiftTips(map)
                // A non-zero code is only logged here, and the body is still returned; the check
                // after withContext turns it into an error.
                if (body.code != 0) {
                    LogUtils.writeLog(
                        "apiError",
                        mapOf(
                            "phase" to 2,
                            "code" to body.code,
                            "msg" to body.msg,
                            "reason" to body.reason,
                            "data" to body.data,
                            "xid" to (body.xid ?: TidInterceptor.getLastTid()),
                            "stackTrace" to stackTraceString
                        ),
                        force = true
                    )
                }
                body
            } catch (e: Throwable) {
                // Rethrowing lets coroutine cancellation propagate instead of becoming an error
                // page.
                if (e is CancellationException) throw e
                var tid: String? = null
                var httpMsg: String? = null
                if (e is HttpException) {
                    if (e.code() == 401) {
                        if (TokenManager.isRecentlyRefreshed()) {
                            if (TokenManager.isRefreshRequested()) {
                                // PIN 登录进行中，旧请求的 401 忽略不处理
                                LogUtils.writeLog("Exception", mapOf(
                                    "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                    "stackTrack" to stackTraceString,
                                ))
                            } else {
                                // The Authorization header minus its "Bearer " prefix is the token
                                // this failed request actually carried.
                                val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                                if (requestToken != TokenManager.getCurrentToken()) {
                                    // 请求发出时的 Token 与当前不一致，视为旧请求的 401，忽略不处理
                                    LogUtils.writeLog("Exception", mapOf(
                                        "msg" to "宽限期内收到旧请求的401，已忽略",
                                        "stackTrack" to stackTraceString,
                                    ))
                                } else {
                                    // 宽限期内同一 token 仍返回 401，使 token 失效
                                    TokenManager.invalidateToken()
                                }
                            }
                        } else {
                            // Outside the recent-refresh window, any 401 invalidates the token.
                            TokenManager.invalidateToken()
                        }
                    }
                    tid = e.response()?.headers()?.get("x-tid")
                    val charset = Charsets.UTF_8
                    httpMsg = e.response()?.errorBody()?.source()?.use {
                        val buffer = Buffer()
                        // Reads at most 8 KiB of the error body, and an unknown length of -1 also
                        // falls back to 8 KiB; for example, a 20,000-byte body is cut to 8192
                        // bytes, while a 300-byte body is read in full.
                        val size = e.response()?.errorBody()?.contentLength()?.takeIf { len -> len >= 0 } ?: (8 * 1024L)
                        it.read(buffer, min(8 * 1024L, size))
                        buffer.readString(charset)
                    }
                }
                // Converting to a response-shaped model lets the catch branch return the same type
                // as the success path.
                val apiException = ApiException.from(e)
                val model = apiException.toResponse<BaseListModel<ShiftTipsModel>>()
                LogUtils.writeLog(
                    "apiError",
                    mapOf(
                        "phase" to 1,
                        "exception" to e.javaClass.simpleName,
                        "e.code" to if (e is HttpException) e.code() else "",
                        "code" to model.code,
                        "msg" to model.msg,
                        "httpMsg" to httpMsg,
                        "type" to apiException.type.name,
                        "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                        "xid" to (tid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to stackTraceString
                    ),
                    force = true
                )
                model
            }
        }
        // Any non-zero code, from either branch, becomes a generic error that does not carry the
        // original cause.
        if (model.code != 0) return LoadResult.Error(CommonApiException())

        val data = model.data?.items
        // A null items list counts as zero.
        loadedCount += data?.size ?: 0

        val prevKey = if (pageNumber == 1) null else pageNumber - 1
        // Example with total 45 and page size 20: pages 1 and 2 bring loadedCount to 40, so page 3
        // is requested, after which loadedCount is 45 and nextKey is null. A missing total counts
        // as 0, which ends paging after the first page.
        val nextKey = if (loadedCount >= (model.data?.total ?: 0)) null else pageNumber + 1
        return LoadResult.Page(
            data = data ?: emptyList(),
            prevKey = prevKey,
            nextKey = nextKey
        )
    }

}
