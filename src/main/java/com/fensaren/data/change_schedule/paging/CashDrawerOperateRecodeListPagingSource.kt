/*
 * Loads cash drawer operation records for the Paging library through ShiftSettlementApi, one page
 * per load. Each load writes its page number and load size into the shared request model. It then
 * calls the service on the IO dispatcher. Any thrown error goes through 401 token handling and
 * logging, then becomes a response model with the same shape as a real reply. A running total of
 * loaded items, compared against the server's total, decides whether a next key exists. That total
 * is never reset within an instance.
 */
package com.fensaren.data.change_schedule.paging

import com.fensaren.project_common.model.BaseListModel
import java.net.UnknownHostException
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.change_schedule.model.CashDrawerOperateRecodeModel
import com.fensaren.data.change_schedule.model.CashDrawerOperateRecodeRequestModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.TokenManager
import app.shiftsettlement.api.ShiftSettlementApi
import app.log.LogUtils
import app.log.TidInterceptor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

class CashDrawerOperateRecodeListPagingSource(
    private val service: ShiftSettlementApi,
    val request: CashDrawerOperateRecodeRequestModel? = null
) :
    PagingSource<Int, CashDrawerOperateRecodeModel>() {

    /**
     * Sum of item counts from every successful page this instance returned, including earlier
     * pages; compared with data.total to stop appending.
     */
    private var loadedCount: Int = 0

    /** The request's own page size: keys count pages of it, whatever size a load asks for. */
    private val pageSize = request?.page_size ?: 20

    /**
     * Null makes a refresh reload from key 1, because load treats a null key as page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, CashDrawerOperateRecodeModel>): Int? = null

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, CashDrawerOperateRecodeModel> {
        // With no request there is nothing to query, so every load fails.
        request ?: return LoadResult.Error(CommonApiException())
        val page = params.key ?: 1
        request?.page_num = page
        // The initial load may ask for several pages at once, so the server page size follows
        // loadSize here rather than pageSize.
        request?.page_size = params.loadSize
        // Captured before switching to the IO dispatcher, so every log entry shows the caller's
        // stack.
        val stackTrace = LogUtils.callStack()
        val model = withContext(Dispatchers.IO) {
            try {
                if (!NetworkUtils.isConnected()) {
                    LogUtils.writeLog(
                        "apiError", mapOf(
                            "phase" to 0,
                            "msg" to "Network disconnect",
                            "stackTrace" to stackTrace
                        ),
                        force = true
                    )
                    // Thrown into the catch below, so offline failures are logged and converted
                    // like any other error.
                    throw UnknownHostException("Network disconnect")
                }
                val result = service.queryCashDrawerOperations(request!!)
                // A non-zero code is logged but still returned; load then maps it to an Error.
                if (result.code != 0) {
                    LogUtils.writeLog(
                        "apiError", mapOf(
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
            } catch (e: Throwable) {
                // Rethrown so that coroutine cancellation is not turned into an error page.
                if (e is CancellationException) throw e
                var xTid: String? = null
                var httpMsg: String? = null
                // Shortly after a token refresh, a 401 is only logged if a refresh is pending or
                // the request's bearer token differs from the current one; otherwise, and outside
                // that window, the token is invalidated.
                if (e is HttpException && e.code() == 401) {
                    if (TokenManager.isRecentlyRefreshed()) {
                        if (TokenManager.isRefreshRequested()) {
                            LogUtils.writeLog(
                                "Exception", mapOf(
                                    "msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace
                                )
                            )
                        } else if (e.response()?.raw()?.request
                                ?.header("Authorization")
                                ?.removePrefix("Bearer ") != TokenManager.getCurrentToken()
                        ) {
                            // 检查401请求是否是宽限期内使用旧Token发的
                            LogUtils.writeLog(
                                "Exception", mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            TokenManager.invalidateToken()
                        }
                    } else {
                        TokenManager.invalidateToken()
                    }
                }
                if (e is HttpException) {
                    xTid = e.response()?.headers()?.get("x-tid")
                    httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                        val buffer = Buffer()
                        val maxBytes = 8192L
                        // Reads at most 8192 bytes, or fewer when Content-Length is known and
                        // smaller; an unknown length of -1 falls back to 8192.
                        source.read(buffer, minOf(maxBytes, e.response()?.errorBody()?.contentLength()?.takeIf { it >= 0 } ?: maxBytes))
                        buffer.readUtf8()
                    }
                }
                // Converting the failure into a list response lets both branches yield one type
                // for the code check below.
                val apiException = ApiException.from(e)
                val errorModel = apiException.toResponse<BaseListModel<CashDrawerOperateRecodeModel>>()
                LogUtils.writeLog(
                    "apiError", mapOf(
                        "phase" to 1,
                        "exception" to e.javaClass.simpleName,
                        "e.code" to (if (e is HttpException) e.code() else ""),
                        "code" to errorModel.code,
                        "msg" to errorModel.msg,
                        "httpMsg" to httpMsg,
                        "type" to apiException.type.name,
                        "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                        "xid" to (xTid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to stackTrace
                    ),
                    force = true
                )
                errorModel
            }
        }
        return if (model.code == 0) {
            // Null data or items count as zero, so a null total with no items ends paging.
            loadedCount += model.data?.items?.size ?: 0
            // Next key skips the pages the load covered: with pageSize 20 and loadSize 60 at page
            // 1, the next key is 1 + 60 / 20 = 4, which starts at item 61.
            LoadResult.Page(
                model.data?.items ?: emptyList(),
                if (page == 1) null else page - 1,
                if (loadedCount < (model.data?.total ?: 0)) page + params.loadSize / pageSize else null
            )
        } else {
            // The response's code and message are not carried into the error.
            LoadResult.Error(CommonApiException())
        }
    }
}
