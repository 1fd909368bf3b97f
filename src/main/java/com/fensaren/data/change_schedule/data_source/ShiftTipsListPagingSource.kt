/*
 * Loads pages of shift tip records for Jetpack Paging from the settlement API, using a
 * caller-supplied mutable query map and reporting totals through a callback. Each load writes the
 * page parameters into the map, calls the API on the IO dispatcher and turns any non-cancellation
 * throwable into a response through ApiException, so success and failure reach the same
 * result-building code. HTTP 401 responses can invalidate the token held by TokenManager unless
 * they come from a request that predates a recent refresh. A non-zero code becomes
 * LoadResult.Error; otherwise the items become a Page keyed by page number.
 */
package com.fensaren.data.change_schedule.data_source

import androidx.paging.PagingSource
import java.net.UnknownHostException
import androidx.paging.PagingState
import app.log.LogUtils
import app.log.TidInterceptor
import app.shiftsettlement.api.ShiftSettlementApi
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.change_schedule.model.RecordsModel
import com.fensaren.data.change_schedule.model.ShiftTipsListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

/**
 * pageSize is the configured page size and turns a larger loadSize into a page-number jump;
 * onResult receives all_count and unentered_count, with 0 for nulls.
 */
class ShiftTipsListPagingSource(
    private val changeScheduleApi: ShiftSettlementApi,
    private val queryParams: MutableMap<String, Any?>,
    private val pageSize: Int,
    private val onResult:  (all:Int,last:Int)-> Unit
    ) :
    PagingSource<Int, RecordsModel>() {

    companion object {}

    /**
     * A null refresh key makes a refresh arrive with a null params.key, which load maps to page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, RecordsModel>): Int? = null
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, RecordsModel> {
        val currentPage = params.key ?: 1
        // The caller's map is mutated in place, so it keeps the last requested page values, and
        // loads running at the same time share it.
        queryParams["page_num"] = currentPage
        queryParams["page_size"] = params.loadSize
        // The call stack is captured before switching dispatchers so the logs show where load was
        // called from.
        val stackTrack = LogUtils.callStack()
        val response = withContext(Dispatchers.IO) {
            try {
                if (!NetworkUtils.isConnected()) {
                    LogUtils.writeLog(
                        "apiError",
                        mapOf(
                            "phase" to 0,
                            "msg" to "Network disconnect",
                            "stackTrace" to stackTrack
                        ),
                        force = true
                    )
                    // The thrown exception is caught by the catch below and turned into an error
                    // response like any other failure.
                    throw UnknownHostException("Network disconnect")
                }

                val baseResponse = changeScheduleApi.listShiftTipsList(queryParams)
                baseResponse.apply {
                    // A non-zero code is only logged here and the response is still returned; load
                    // turns it into LoadResult.Error further down.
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
                                "stackTrace" to stackTrack
                            ),
                            force = true
                        )
                    }
                }
            } catch (e: Throwable) {
                // Cancellation is rethrown so a load cancelled by Paging is not reported as an
                // error page.
                if (e is CancellationException) throw e
                var xTid: String? = null
                var httpMsg: String? = null

                (e as? HttpException)?.let {
                    if (it.code() == 401) {
                        var invalidateToken = true
                        // Right after a token refresh, a 401 from a request sent with an older token is ignored
                        if (TokenManager.isRecentlyRefreshed()) {
                            // If a refresh was requested, the 401 is ignored; otherwise the token
                            // sent in the Authorization header is compared with the current one,
                            // and only a 401 for the current token, or one outside the
                            // recent-refresh window, invalidates it.
                            if (TokenManager.isRefreshRequested()) {
                                LogUtils.writeLog(
                                    "Exception",
                                    mapOf(
                                        "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                        "stackTrack" to stackTrack
                                    )
                                )
                                invalidateToken = false
                            } else {
                                val tokenInHeader =
                                    it.response()?.raw()?.request?.header("Authorization")
                                        ?.removePrefix("Bearer ")
                                if (tokenInHeader != TokenManager.getCurrentToken()) {
                                    LogUtils.writeLog(
                                        "Exception",
                                        mapOf(
                                            "msg" to "宽限期内收到旧请求的401，已忽略",
                                            "stackTrack" to stackTrack
                                        )
                                    )
                                    invalidateToken = false
                                }
                            }
                        }
                        if (invalidateToken) {
                            TokenManager.invalidateToken()
                        }
                    }

                    xTid = it.response()?.headers()?.get("x-tid")
                    httpMsg =
                        it.response()?.errorBody()?.source()?.use { source ->
                            val buffer = Buffer()
                            // The error body is read up to 8 KiB: a 300-byte body gives 300, a
                            // 20000-byte body gives 8192, and an unknown length (-1) gives 8192.
                            val peekLen =
                                it.response()?.errorBody()?.contentLength()
                                    ?.let { len -> if (len < 0) 8 * 1024L else len.coerceAtMost(8 * 1024) }
                                    ?: 0L
                            // A single read may return fewer bytes than peekLen, so httpMsg can be
                            // a truncated body.
                            source.read(buffer, peekLen)
                            buffer.readUtf8()
                        }
                }

                val apiException = ApiException.from(e)
                val baseResponse = apiException.toResponse<ShiftTipsListModel>()
                LogUtils.writeLog(
                    "apiError",
                    mapOf(
                        "phase" to 1,
                        "exception" to e::class.java.simpleName,
                        "e.code" to ((e as? HttpException)?.code() ?: ""),
                        "code" to baseResponse.code,
                        "msg" to baseResponse.msg,
                        "httpMsg" to httpMsg,
                        "type" to apiException.type.name,
                        "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                        "xid" to (xTid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to stackTrack
                    ),
                    force = true
                )
                baseResponse
            }
        }
        // The callback runs whenever data is present, even if the code is non-zero.
        response.data?.let {
            onResult.invoke(it.all_count?:0,it.unentered_count?:0)
        }
        return if (response.code == 0) {
            LoadResult.Page(
                data = response.data?.items?.filterNotNull() ?: listOf(),
                prevKey = if(currentPage==1) null else currentPage-1,
                nextKey = if(response.data?.items.isNullOrEmpty())null else (params.loadSize / pageSize) + currentPage
            )
        } else {
            // The error carries an Exception with no message, so the UI cannot tell what failed
            // from it.
            LoadResult.Error(
                Exception()
            )
        }
    }
}
