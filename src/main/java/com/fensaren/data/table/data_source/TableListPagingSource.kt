/*
 * Loads pages of table list items from the table API for the Paging library. Each load writes the
 * page number and load size into the shared query map. It then calls the API on the IO dispatcher
 * after a connectivity check. Any thrown error becomes a failure model and is logged, and a 401
 * may invalidate the token depending on TokenManager state. Successful results drop the item
 * matching filterTableId and get keys derived from the load size, while any non-zero code yields
 * LoadResult.Error.
 */
package com.fensaren.data.table.data_source

import androidx.paging.PagingSource
import java.net.UnknownHostException
import androidx.paging.PagingState
import app.log.LogUtils
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.table.model.TableListItemModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tableapi.TableApi
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.math.min
import kotlin.coroutines.cancellation.CancellationException

/**
 * queryParams is kept by reference and written on every load, so the map passed in ends up holding
 * page_num and page_size of the most recent request.
 */
class TableListPagingSource(
    private val tableApi: TableApi,
    private val queryParams: MutableMap<String, Any>,
    private val pageSize: Int,
    private val filterTableId: String?
) :
    PagingSource<Int, TableListItemModel>() {


    /**
     * Returning null makes a refresh load with a null key, which load treats as page 1, so
     * refreshes always restart from the first page.
     */
    override fun getRefreshKey(state: PagingState<Int, TableListItemModel>): Int? {
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, TableListItemModel> {
        val page = params.key ?: 1
        queryParams["page_num"] = page
        // The server is asked for loadSize items, not pageSize, so one load can cover several
        // server pages.
        queryParams["page_size"] = params.loadSize
        // Captured before switching to the IO dispatcher so every log entry below carries the
        // caller's stack.
        val stackTrace = LogUtils.callStack()
        val model = withContext(Dispatchers.IO) {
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
                        // Thrown inside the try so the offline case goes through the same catch,
                        // producing a failure model and a phase 1 log.
                        throw UnknownHostException("Network disconnect")
                    }
                    tableApi.getTableList(queryParams)
                } catch (e: Throwable) {
                    // Cancellation is rethrown so the coroutine cancels rather than being turned
                    // into a failure result.
                    if (e is CancellationException) throw e
                    if (e is HttpException && e.code() == 401) {
                        // Inside the recent-refresh window a 401 is ignored if a refresh is
                        // requested, or if the request carried a different token than the current
                        // one. Only a 401 sent with the current token invalidates it, and outside
                        // the window every 401 invalidates.
                        if (TokenManager.isRecentlyRefreshed()) {
                            // 宽限期内收到401的旧请求
                            if (!TokenManager.isRefreshRequested()) {
                                val authHeader =
                                    e.response()?.raw()?.request?.header("Authorization")
                                // For "Bearer abc" this gives "abc"; with no header it is null and
                                // so differs from any non-null current token.
                                val oldTokenInRequest = authHeader?.removePrefix("Bearer ")
                                val currentToken = TokenManager.getCurrentToken()
                                if (oldTokenInRequest != currentToken) {
                                    LogUtils.writeLog(
                                        "Exception",
                                        mapOf<String, String>(
                                            "msg" to "宽限期内收到旧请求的401，已忽略",
                                            "stackTrack" to stackTrace
                                        )
                                    )
                                } else {
                                    TokenManager.invalidateToken()
                                }
                            } else {
                                LogUtils.writeLog(
                                    "Exception",
                                    mapOf<String, String>(
                                        "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                        "stackTrack" to stackTrace
                                    )
                                )
                            }
                        } else {
                            TokenManager.invalidateToken()
                        }
                    }
                    val (xid, httpMsg) = if (e is HttpException) {
                        val xid = e.response()?.headers()?.get("x-tid")
                        val body = e.response()?.errorBody()?.source()?.use { source ->
                            val buffer = Buffer()
                            // Caps the read at 8 KiB: unknown length (-1) reads up to 8192 bytes,
                            // a length of 300 reads up to 300, and 0 reads nothing, giving an
                            // empty string.
                            val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                            source.read(
                                buffer,
                                if (contentLength < 0L) 8 * 1024L else min(8 * 1024L, contentLength)
                            )
                            return@use buffer.readUtf8()
                        }
                        xid to body
                    } else {
                        null to null
                    }
                    val apiException = ApiException.from(e)
                    // Converting the exception to a TableListModel-typed failure lets both
                    // branches of the try yield the same type.
                    val failure = apiException.toResponse<com.fensaren.data.table.model.TableListModel>()
                    LogUtils.writeLog(
                        "apiError",
                        mapOf(
                            "phase" to 1,
                            "exception" to e.javaClass.simpleName,
                            "e.code" to (if (e is HttpException) e.code() else ""),
                            "code" to failure.code,
                            "msg" to failure.msg,
                            "httpMsg" to httpMsg,
                            "type" to apiException.type.name,
                            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                            "xid" to (xid ?: TidInterceptor.getLastTid()),
                            "stackTrace" to stackTrace
                        ),
                        force = true
                    )
                    // Returning here skips the phase 2 check, so each failure is logged once.
                    return@withContext failure
                }
                // Phase 2 covers responses that arrived but carry a non-success code.
                if (result.code != CODE_SUCCESS) {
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
        if (model.code == CODE_SUCCESS) {
            // When filterTableId is null, only items whose table_id is also null are dropped.
            val itemList = model.data?.items?.filter { it.table_id != filterTableId } ?: emptyList()
            // The end check uses the unfiltered list, so a page whose only item was filtered out
            // still leads to a next key. Example: page 1, loadSize 60, pageSize 20 gives nextKey
            // 4.
            val nextKey = if (model.data?.items.isNullOrEmpty()) {
                null
            } else {
                // 按本次加载覆盖的页数推进页码
                params.loadSize / pageSize + page
            }
            // Page 3 gets prevKey 2; page 1 has none, which ends prepending.
            val prevKey = if (page == 1) null else page - 1
            return LoadResult.Page(
                data = itemList,
                prevKey = prevKey,
                nextKey = nextKey
            )
        } else {
            // The error carries no message; details exist only in the apiError logs written above.
            return LoadResult.Error(Exception())
        }
    }

    companion object {
        private const val CODE_SUCCESS = 0
    }
}
