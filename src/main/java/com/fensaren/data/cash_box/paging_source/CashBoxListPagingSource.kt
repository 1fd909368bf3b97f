/*
 * Loads cash operation records page by page for the Paging library. Each load writes the page
 * number and load size into the shared query map and calls the cash drawer API on the IO
 * dispatcher. Thrown failures are logged and converted into a response model, so the IO block
 * returns a model instead of throwing. A page with code 0 is passed whole to onData, and its items
 * are added to a running count that decides when paging stops. Any other code ends the load as
 * LoadResult.Error.
 */
package com.fensaren.data.cash_box.paging_source

import androidx.paging.PagingSource
import java.net.UnknownHostException
import androidx.paging.PagingState
import cashdrawer.api.CashDrawerApi
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.cash_box.model.CashOperationModel
import com.fensaren.data.cash_box.model.CashRecordList
import com.fensaren.project_common.model.BaseModel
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
 * queryParams is changed on every load, so the caller's map ends up holding the last requested
 * page_num and page_size.
 */
class CashBoxListPagingSource(
    private val apiService: CashDrawerApi,
    private val queryParams: MutableMap<String, Any>,
    private val pageSize: Int,
    private val onData: (CashOperationModel) -> Unit
) : PagingSource<Int, CashRecordList>() {
    /**
     * Running total of items received by this instance across loads; it is only ever increased.
     */
    private var loadedCount = 0

    override fun getRefreshKey(state: PagingState<Int, CashRecordList>): Int? {
        // Returning null means a refresh has no key, so load falls back to page 1.
        return null // No refresh in this case
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, CashRecordList> {
        // The first load has no key, so paging starts at page 1.
        val nextPageNumber: Int = params.key ?: 1

        queryParams["page_num"] = nextPageNumber
        queryParams["page_size"] = params.loadSize
        // The stack is captured on the calling coroutine before switching to the IO dispatcher, so
        // every log entry from this load carries the same caller stack.
        val stackTrace: String = LogUtils.callStack()
        val baseModel: BaseModel<CashOperationModel> = withContext(Dispatchers.IO) {
            try {
                if (NetworkUtils.isConnected() == false) {
                    LogUtils.writeLog(
                        "apiError",
                        mapOf(
                            "phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace
                        ),
                        force = true
                    )
                    // No connection is raised as an UnknownHostException so it takes the same catch path,
                    // logging and error conversion as a failed request.
                    throw UnknownHostException("Network disconnect")
                }
                val baseModel = apiService.queryCashOperationRecords(queryParams)
                // A nonzero server code is logged but still returned, so it reaches the Error
                // branch at the end rather than the catch block.
                if (baseModel.code != 0) {
                    LogUtils.writeLog(
                        "apiError",
                        mapOf(
                            "phase" to 2,
                            "code" to baseModel.code,
                            "msg" to baseModel.msg,
                            "reason" to baseModel.reason,
                            "data" to baseModel.data,
                            "xid" to (baseModel.xid ?: TidInterceptor.getLastTid()),
                            "stackTrace" to stackTrace,
                        ),
                        force = true
                    )
                }
                baseModel
            } catch (throwable: Throwable) {
                // Cancellation is rethrown so coroutine cancellation still propagates instead of
                // becoming an error response.
                if (throwable is CancellationException) throw throwable
                if (throwable is HttpException) {
                    // 客户端错误 401 处理逻辑
                    if (throwable.code() == 401) {
                        // Outside the recent-refresh window every 401 invalidates the token.
                        // Inside it, the token is invalidated only when no refresh is requested
                        // and the rejected request carried the current token.
                        if (TokenManager.isRecentlyRefreshed()) {
                            if (TokenManager.isRefreshRequested()) {
                                // PIN登录进行中收到旧请求的401，直接忽略不处理，且不刷新
                                LogUtils.writeLog(
                                    "Exception",
                                    mapOf(
                                        "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                        "stackTrack" to stackTrace
                                    )
                                )
                            } else {
                                // The token sent by the failed request is read from its
                                // Authorization header with the "Bearer " prefix stripped, so it
                                // can be compared with the current token.
                                val authorization = throwable.response()?.raw()?.request
                                    ?.header("Authorization")?.removePrefix("Bearer ")
                                val currentAuthorization = TokenManager.getCurrentToken()
                                if (authorization != currentAuthorization) {
                                    // 不是最新token，忽略不须刷新token的401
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
                }
                var xid: String? = null
                var msg: String? = null
                if (throwable is HttpException) {
                    xid = throwable.response()?.headers()?.get("x-tid")
                    // The error body is read for logging only, requesting at most 8 KiB. A
                    // 300-byte body asks for 300 bytes, a 20000-byte body for 8192, and an unknown
                    // length (-1) for 8192.
                    msg = throwable.response()?.errorBody()?.source()?.use { source ->
                        val buffer = Buffer()
                        val contentLen = throwable.response()?.errorBody()?.contentLength() ?: 0L
                        source.read(buffer, if (contentLen < 0L) 8 * 1024L else minOf(8 * 1024L, contentLen))
                        buffer.readUtf8()
                    }
                }
                // Turning the throwable into a BaseModel lets the catch block return a value, so
                // the caller of withContext never sees this exception.
                val exception = ApiException.from(throwable)
                val baseModel = exception.toResponse<CashOperationModel>()
                LogUtils.writeLog(
                    "apiError",
                    mapOf(
                        "phase" to 1,
                        "exception" to throwable.javaClass.simpleName,
                        "e.code" to if (throwable is HttpException) throwable.code() else "",
                        "code" to baseModel.code,
                        "msg" to baseModel.msg,
                        "httpMsg" to msg,
                        "type" to exception.type.name,
                        "cause" to (throwable.cause?.javaClass?.simpleName ?: "null"),
                        "xid" to (xid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to stackTrace
                    ),
                    force = true
                )
                baseModel
            }
        }
        return if (baseModel.code == 0) {
            val records = baseModel.data
            if (records != null) {
                onData(records)
            }
            val items: List<CashRecordList> = records?.items ?: emptyList()
            // A missing data object or item list adds 0.
            loadedCount += (records?.items?.size ?: 0)
            val nextKey: Int? =
                if (loadedCount >= (records?.total ?: 0)) null else nextPageNumber + (params.loadSize / pageSize)
            val prevKey = if (nextPageNumber == 1) null else nextPageNumber - 1
            LoadResult.Page(
                data = items,
                prevKey = prevKey,
                nextKey = nextKey
            )
        } else {
            // The error carries a bare Exception, so the server's code and message do not reach
            // the paging consumer.
            LoadResult.Error(Exception())
        }
    }
}
