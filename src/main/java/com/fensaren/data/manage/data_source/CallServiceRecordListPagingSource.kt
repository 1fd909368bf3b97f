/*
 * Loads pages of call-service records for the Paging library by calling ShopApi.fetchCallRecords
 * on the IO dispatcher, with the page number as the key. Every failure is turned into an error
 * model through ApiException, so the request path always ends in a model whose code decides
 * between a Page and a LoadResult.Error. A 401 response may invalidate the token through
 * TokenManager, depending on whether a refresh happened recently and which token the request
 * carried. Each failure and each non-zero code is written to the log with a phase number and the
 * caller's stack trace.
 */
package com.fensaren.data.manage.data_source

import com.fensaren.data.manage.model.CallServiceListModel
import java.net.UnknownHostException
import androidx.paging.PagingSource
import androidx.paging.PagingState
import api.ShopApi
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.manage.model.CallServiceListItemModel
import com.fensaren.project_common.net.ApiException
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

/**
 * Writes page_num and page_size into the given queryParams map on every load, so the caller's map
 * is changed too; pageSize is the server page size that load sizes are divided by.
 */
class CallServiceRecordListPagingSource(
    private val callServiceApi: ShopApi,
    private val queryParams: MutableMap<String, Any>,
    private val pageSize: Int
) : PagingSource<Int, CallServiceListItemModel>() {
    /**
     * Returning null makes a refresh call load with a null key, which restarts at page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, CallServiceListItemModel>): Int? {
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, CallServiceListItemModel> {
        // A null key only occurs on the first load or a refresh.
        val currentPage = params.key ?: 1
        queryParams["page_num"] = currentPage
        queryParams["page_size"] = params.loadSize
        // Captured before switching threads, so the logs point at the code that asked for the
        // page.
        val stackTrace = LogUtils.callStack()
        val response = withContext(Dispatchers.IO) {
            val model = try {
                // Thrown here so that a missing connection goes through the same catch as any
                // other failure.
                if (!NetworkUtils.isConnected()) {
                    LogUtils.writeLog(
                        tag = "apiError",
                        data = mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                        force = true
                    )
                    throw UnknownHostException("Network disconnect")
                }
                callServiceApi.fetchCallRecords(queryParams)
            } catch (e: Throwable) {
                // Rethrown so that coroutine cancellation is not reported as an error page.
                if (e is CancellationException) throw e
                var httpMsg: String? = null
                var xTid: String? = null
                if (e is HttpException) {
                    if (e.code() == 401) {
                        // 401 responses to outdated requests are ignored while a PIN login or grace period is active
                        if (TokenManager.isRecentlyRefreshed()) {
                            if (TokenManager.isRefreshRequested()) {
                                LogUtils.writeLog(
                                    tag = "Exception",
                                    data = mapOf(
                                        "msg" to "PIN\u767b\u5f55\u8fdb\u884c\u4e2d\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                        "stackTrack" to stackTrace
                                    )
                                )
                            } else {
                                // The token sent with the failed request is compared with the
                                // current one; a mismatch means a stale request, and only a
                                // matching token is invalidated.
                                val requestToken = e.response()?.raw()?.request?.header("Authorization")
                                    ?.removePrefix("Bearer ")
                                if (requestToken != TokenManager.getCurrentToken()) {
                                    LogUtils.writeLog(
                                        tag = "Exception",
                                        data = mapOf(
                                            "msg" to "\u5bbd\u9650\u671f\u5185\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                            "stackTrack" to stackTrace
                                        )
                                    )
                                } else {
                                    TokenManager.invalidateToken()
                                }
                            }
                        } else {
                            // Outside the recent-refresh window, any 401 invalidates the token.
                            TokenManager.invalidateToken()
                        }
                    }
                    // The response's own x-tid is preferred; the log falls back to
                    // TidInterceptor's last tid.
                    xTid = e.response()?.headers()?.get("x-tid")
                    val source = e.response()?.errorBody()?.source()
                    httpMsg = source?.use {
                        val buffer = Buffer()
                        val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                        // Reads up to 8 KiB of the error body, for example 300 bytes when
                        // contentLength is 300, and 8192 when the length is unknown (-1); use
                        // closes the source afterwards.
                        it.read(buffer, if (contentLength < 0L) 8 * 1024L else min(8 * 1024L, contentLength))
                        buffer.readUtf8()
                    }
                }
                val ce = ApiException.from(e)
                val errModel = ce.toResponse<CallServiceListModel>()
                LogUtils.writeLog(
                    tag = "apiError",
                    data = mapOf(
                        "phase" to 1,
                        "exception" to e::class.java.simpleName,
                        "e.code" to if (e is HttpException) e.code() else "",
                        "code" to errModel.code,
                        "msg" to errModel.msg,
                        "httpMsg" to httpMsg,
                        "type" to ce.type.name,
                        "cause" to (e.cause?.let { it::class.java.simpleName } ?: "null"),
                        "xid" to (xTid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to stackTrace
                    ),
                    force = true
                )
                // Hands the error model back as the result of the block, so both paths meet in the
                // same check below.
                return@withContext errModel
            }
            // A call that completed can still carry a non-zero code, which is logged as phase 2.
            if (model.code != 0) {
                LogUtils.writeLog(
                    tag = "apiError",
                    data = mapOf(
                        "phase" to 2,
                        "code" to model.code,
                        "msg" to model.msg,
                        "reason" to model.reason,
                        "data" to model.data,
                        "xid" to (model.xid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to stackTrace
                    ),
                    force = true
                )
            }
            model
        }
        return if (response.code == 0) {
            val records = response.data?.items ?: listOf()
            // An empty or missing item list ends paging; otherwise the key moves ahead by the
            // pages this load covered, for example page 1 with loadSize 60 and pageSize 20 gives
            // next key 4.
            val nextKey = if (response.data?.items.isNullOrEmpty()) null else
                currentPage + (params.loadSize / pageSize)
            // Page 1 has no previous key; any other page points to the page just before it.
            val prevKey = if (currentPage == 1) null else currentPage - 1
            LoadResult.Page(records, prevKey, nextKey)
        } else {
            //服务端报错
            LoadResult.Error(Exception("code=${response.code}, msg=${response.msg}"))
        }
    }

    companion object {}
}
