/*
 * Loads one page of call-waiter records at a time for the Paging library. Before calling the API
 * on the IO dispatcher, it writes the page number and load size into the shared query map. Being
 * offline and any thrown error are both turned into a response object through ApiException, so
 * later code sees one result shape; an HTTP 401 may first invalidate the stored token. Failures
 * are logged in phases: 0 for offline, 1 for a thrown exception, 2 for a non-zero result code. The
 * caller must assign apiService, queryParams and a non-zero pageStep before the first load.
 */
package com.fensaren.data.call_waiter.paging_source

import androidx.paging.PagingSource
import java.net.UnknownHostException
import androidx.paging.PagingState
import app.log.LogUtils
import app.log.TidInterceptor
import callwaiter.CallWaiterApi
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.call_waiter.model.CallWaiterListItemModel
import com.fensaren.data.call_waiter.model.CallWaiterListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

class CallListPagingSource : PagingSource<Int, CallWaiterListItemModel>() {
    lateinit var apiService: CallWaiterApi
    /**
     * Changed by every load: page_num and page_size are overwritten in place, so anything else
     * holding this map sees the last requested page.
     */
    lateinit var queryParams: MutableMap<String, Any>
    /**
     * Divides a load size into a number of pages; with pageStep 20, a load size of 60 moves the
     * next key forward by three pages.
     */
    var pageStep = 0
    /**
     * Running total of items this instance has received, compared with the server's total to
     * decide when paging ends.
     */
    var loadedCount = 0

    /**
     * Returning null makes a refresh call load with a null key, which load maps to page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, CallWaiterListItemModel>): Int? {
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, CallWaiterListItemModel> {
        // A null key means a first load or a refresh, so both start at page 1.
        val pgNo = params.key ?: 1

        queryParams["page_num"] = pgNo
        queryParams["page_size"] = params.loadSize

        // Captured before switching to Dispatchers.IO, so the logged trace shows the caller's
        // path.
        val stackTrace = LogUtils.callStack()
        val resp: BaseModel<CallWaiterListModel> = withContext(Dispatchers.IO) {
            val result =
                try {
                    if (!NetworkUtils.isConnected()) {
                        LogUtils.writeLog(
                            "apiError", mapOf(
                                "phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace
                            ), force = true
                        )
                        // Offline is raised as an UnknownHostException so it takes the same
                        // catch path. It is not a 401, so the token is left alone.
                        throw UnknownHostException("Network disconnect")
                    }

                    apiService.queryCallWaiterRecords(queryParams)
                } catch (e: Throwable) {
                    // Rethrown so coroutine cancellation still propagates instead of becoming an
                    // error response.
                    if (e is CancellationException) throw e

                    var xid: String? = null
                    var httpMsg: String? = null
                    if (e is HttpException) {
                        if (e.code() == 401) {
                            // A 401 shortly after a token refresh is ignored while a refresh is
                            // requested, or when the request carried a token other than the
                            // current one. Otherwise, or outside that window, the token is
                            // invalidated.
                            if (TokenManager.isRecentlyRefreshed()) {
                                if (TokenManager.isRefreshRequested()) {
                                    LogUtils.writeLog(
                                        "Exception", mapOf(
                                            "msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace
                                        )
                                    )
                                } else {
                                    // 请求时token与最新的还一致，需要invalid
                                    val requestToken =
                                        e.response()?.raw()?.request
                                            ?.header("Authorization")
                                            ?.removePrefix("Bearer ")
                                    if (requestToken != TokenManager.getCurrentToken()) {
                                        LogUtils.writeLog(
                                            "Exception", mapOf(
                                                "msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace
                                            )
                                        )
                                    } else TokenManager.invalidateToken()
                                }
                            } else TokenManager.invalidateToken()
                        }

                        // Uses the server's x-tid header when present; the logs fall back to the
                        // interceptor's last tid when it is absent.
                        xid = e.response()?.headers()?.get("x-tid")
                        // Read at most 8 KB of the error body for the log
                        httpMsg = e.response()?.errorBody()?.source()?.use { src ->
                            val buffer = Buffer()
                            // With a content length of 300 the read asks for 300 bytes; an unknown
                            // length of -1 falls back to 8192.
                            val maxLen = 8192L
                            src.read(
                                buffer, minOf(
                                    maxLen, e.response()?.errorBody()?.contentLength()?.takeIf { it >= 0 } ?: maxLen
                                )
                            )
                            buffer.readUtf8()
                        }

                    }

                    // Converts the throwable into a response so the code below handles success and
                    // failure the same way.
                    val ex = ApiException.from(e)
                    return@withContext ex.toResponse<CallWaiterListModel>().also {
                        LogUtils.writeLog(
                            "apiError", mapOf(
                                "phase" to 1,
                                "exception" to e::class.java.simpleName,
                                "e.code" to if (e is HttpException) e.code() else "",
                                "code" to it.code,
                                "msg" to it.msg,
                                "httpMsg" to httpMsg,
                                "type" to ex.type.name,
                                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                                "xid" to (xid ?: TidInterceptor.getLastTid()),
                                "stackTrace" to stackTrace
                            ), force = true
                        )
                    }
                }
            result.apply {
                // Logs any non-zero code, whether it came from the server or from a converted
                // exception.
                if (code != 0) {
                    LogUtils.writeLog(
                        "apiError", mapOf(
                            "phase" to 2,
                            "code" to code,
                            "msg" to msg,
                            "reason" to reason,
                            "data" to data,
                            "xid" to (xid ?: TidInterceptor.getLastTid()),
                            "stackTrace" to stackTrace
                        ), force = true
                    )
                }
            }
        }
        return if (resp.code == 0) {
            // Counted only on success, so failed loads never add to the total.
            loadedCount += resp.data?.items?.size ?: 0
            // Example: pgNo 1, loadSize 60, pageStep 20 and 60 items out of a total of 100 give
            // nextKey 4. Once loadedCount reaches 100, nextKey is null and paging stops.
            LoadResult.Page(
                data = resp.data?.items ?: emptyList(),
                prevKey = if (pgNo == 1) null else pgNo - 1,
                nextKey = if (loadedCount >= (resp.data?.total ?: 0)) null else pgNo + params.loadSize / pageStep,
            )
        } else {
            // The returned error carries no message; the details of the failure are only in the
            // logs written above.
            LoadResult.Error(Exception())
        }
    }
}
