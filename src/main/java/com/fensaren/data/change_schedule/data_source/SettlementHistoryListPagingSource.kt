/*
 * Loads one page at a time of a settlement history transaction list for Jetpack Paging. Each load
 * writes its page number and load size into the shared query map, then calls the settlement API on
 * the IO dispatcher. Any thrown failure is turned into an error response through ApiException, so
 * it follows the same code check as a server-reported error. Failures are logged in phases: 0 when
 * offline, 1 when an exception is thrown, 2 when the result code is not zero. A zero code becomes
 * a Page and any other code becomes a LoadResult.Error.
 */
package com.fensaren.data.change_schedule.data_source

import com.fensaren.data.change_schedule.model.UnSettledTransactionListModel
import java.net.UnknownHostException
import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.shiftsettlement.api.ShiftSettlementApi
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.change_schedule.model.UnSettledTransactionModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * queryParams is changed in place on every load, so its page_num and page_size entries are
 * overwritten each time; pageSize is only used to work out the next key.
 */
class SettlementHistoryListPagingSource constructor(
    private val changeScheduleApi: ShiftSettlementApi,
    private val queryParams: MutableMap<String, Any>,
    private val pageSize: Int,
) :
    PagingSource<Int, UnSettledTransactionModel>() {

    /**
     * A null refresh key makes a refresh call load with a null key, which load treats as page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, UnSettledTransactionModel>): Int? {
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, UnSettledTransactionModel> {
        val page = params.key ?: 1
        // Update query parameters with current page and page size
        queryParams["page_num"] = page
        // This sends loadSize, not pageSize, because Paging's first load can ask for more items
        // than later loads.
        queryParams["page_size"] = params.loadSize
        // The stack is captured before switching to the IO dispatcher, so the logs show the
        // caller's path.
        val stackTrace = LogUtils.callStack()

        // Fetch the settled transactions for the given page
        val response = withContext(Dispatchers.IO) {
            val result = try {
                if (!NetworkUtils.isConnected()) {
                    LogUtils.writeLog(
                        "apiError",
                        mapOf(
                            "phase" to 0,
                            "msg" to "Network disconnect",
                            "stackTrace" to stackTrace
                        ),
                        force = true
                    )
                    // Throwing here sends the offline case into the catch below, so it becomes an
                    // error response like any other failure.
                    throw UnknownHostException("Network disconnect")
                }
                changeScheduleApi.listSettledTransactions(queryParams)
            } catch (e: Throwable) {
                // Cancellation is rethrown so that a cancelled load is not turned into an error
                // response.
                if (e is CancellationException) throw e
                //如果使用旧token引起401冲突问题忽略
                if (e is HttpException && e.code() == 401) {
                    // Inside the recent-refresh window, a 401 leaves the token alone if a refresh
                    // is already requested or if the failed request used a different token. Only a
                    // 401 carrying the current token, or one outside the window, invalidates the
                    // token.
                    if (TokenManager.isRecentlyRefreshed()) {
                        if (TokenManager.isRefreshRequested()) {
                            LogUtils.writeLog(
                                "Exception",
                                mapOf(
                                    "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            // This takes the bearer token that the failed request actually sent;
                            // if the Authorization header is missing it is null.
                            val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                            if (requestToken != TokenManager.getCurrentToken()) {
                                LogUtils.writeLog(
                                    "Exception",
                                    mapOf(
                                        "msg" to "宽限期内收到旧请求的401，已忽略",
                                        "stackTrack" to stackTrace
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

                var httpMsg: String? = null
                var xid: String? = null
                if (e is HttpException) {
                    xid = e.response()?.headers()?.get("x-tid")
                    val source = e.response()?.errorBody()?.source()
                    if (source != null) {
                        // use closes the error body source once it has been read.
                        source.use {
                            val buffer = Buffer()
                            // This caps the read at 8192 bytes, and an unknown length (-1) also
                            // uses 8192. For example, a body of length 300 reads at most 300
                            // bytes, and a length of 0 reads nothing.
                            val peekSize =
                                minOf(8192L, (e.response()?.errorBody()?.contentLength() ?: 0L).let { if (it < 0L) 8192L else it })
                            source.read(buffer, peekSize)
                            httpMsg = buffer.readUtf8()
                        }
                    }
                }
                val apiException = ApiException.from(e)
                // The logged error response becomes the block's result, so it also goes through
                // the code check below.
                return@withContext apiException.toResponse<UnSettledTransactionListModel>().also { resp ->
                    LogUtils.writeLog(
                        "apiError",
                        mapOf(
                            "phase" to 1,
                            "exception" to e::class.java.simpleName,
                            "e.code" to if (e is HttpException) e.code() else "",
                            "code" to resp.code,
                            "msg" to resp.msg,
                            "httpMsg" to httpMsg,
                            "type" to apiException.type.name,
                            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                            "xid" to (xid ?: TidInterceptor.getLastTid()),
                            "stackTrace" to stackTrace
                        ),
                        force = true
                    )
                }
            }
            // Zero means success; any other code, including responses built in the catch, is
            // logged as phase 2.
            if (result.code != 0) {
                LogUtils.writeLog(
                    "apiError",
                    mapOf(
                        "phase" to 2,
                        "code" to result.code,
                        "msg" to result.msg,
                        "reason" to result.reason,
                        "data" to result.data,
                        "xid" to (result.xid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to stackTrace
                    ),
                    force = true
                )
            }
            result
        }
        if (response.code == 0) {
            val shifts = response.data?.items                                      // 当前页 item
            val nextKey = if (shifts.isNullOrEmpty()) null                      // 无下一页
            else (params.loadSize / pageSize) + page      // 假设每页 pageSize 个
            // Only page 1 has no previous page.
            val prevKey = if (page == 1) null else page - 1
            return LoadResult.Page(
                data = shifts ?: emptyList(),
                prevKey = prevKey,
                nextKey = nextKey
            )
        } else {
            // The response's code and message are not passed on, so Paging sees only a generic
            // Exception.
            return LoadResult.Error(Exception())
        }
    }
}
