/*
 * Loads pages of attendance list items for Paging by writing the page number and load size into
 * the caller's query map, calling the report API on the IO dispatcher and turning the result into
 * a page or an error. Failures other than cancellation go through one handler that may invalidate
 * the token on HTTP 401, logs the details and converts the exception into a response, so both
 * paths give the same response type. Any response whose code is not 0 becomes LoadResult.Error.
 */
package com.fensaren.data.report.data_source

import androidx.paging.PagingSource
import java.net.UnknownHostException
import androidx.paging.PagingState
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.report.model.AttendanceListItemModel
import com.fensaren.data.report.model.AttendanceListModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import api.ReportApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

class AttendanceReportListPagingSource(
    private val reportApi: ReportApi,
    private val queryParams: MutableMap<String, Any?>,
    private val pageSize: Int
) : PagingSource<Int, AttendanceListItemModel>() {

    /**
     * Returning null makes every refresh start again from page 1, through the default in load.
     */
    override fun getRefreshKey(state: PagingState<Int, AttendanceListItemModel>): Int? = null

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, AttendanceListItemModel> {
        val page = params.key ?: 1
        // This writes into the map the caller passed in, so the caller sees the last page and size
        // requested. The initial load size can be larger than pageSize.
        queryParams["page_num"] = page
        queryParams["page_size"] = params.loadSize
        // The call stack is taken before switching dispatchers, so the logs show who started the
        // load.
        val stackTrace = LogUtils.callStack()

        val response = withContext(Dispatchers.IO) {
            runCatching {
                // Being offline is logged and thrown here, so it goes through the same failure
                // handler as a real network error.
                if (!NetworkUtils.isConnected()) {
                    LogUtils.writeLog("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), force = true)
                    throw UnknownHostException("Network disconnect")
                }
                reportApi.getAttendanceList(queryParams)
            }.onFailure { e ->
                if (e is CancellationException) throw e
                // Outside the recent-refresh window, a 401 invalidates the token directly. Inside
                // the window, it is ignored while a refresh is requested. Otherwise it invalidates
                // the token only if the failed request carried the current token.
                if (e is HttpException && e.code() == 401) {
                    // 处理刷新Token的情况
                    if (TokenManager.isRecentlyRefreshed()) {
                        if (TokenManager.isRefreshRequested()) {
                            //即正在执行PIN登录
                            LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                        } else {
                            //宽限期内收到旧请求的401,只处理当前令牌引发的401
                            val authHeader = e.response()?.raw()?.request?.header("Authorization")
                            // If there is no Authorization header, requestToken is null and
                            // differs from a non-null current token, so the 401 is ignored.
                            val requestToken = authHeader?.removePrefix("Bearer ")
                            val currentToken = TokenManager.getCurrentToken()
                            if (requestToken != currentToken) {
                                LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                            } else {
                                TokenManager.invalidateToken()
                            }
                        }
                    } else {
                        TokenManager.invalidateToken()
                    }
                }
                // 通过 onFailure 钩子拦截并上报网络请求的原生异常日志
                val xid = (e as? HttpException)?.response()?.headers()?.get("x-tid")
                val apiResponse = e as? HttpException
                val httpMsg = apiResponse?.response()?.errorBody()?.source()?.use { src ->
                    val buffer = Buffer()
                    // This reads at most 8192 bytes. A missing or negative content length falls
                    // back to that cap, and a length of 300 reads up to 300.
                    src.read(sink = buffer, byteCount = minOf(8192L, apiResponse.response()?.errorBody()?.contentLength()?.takeIf { it >= 0 } ?: 8192L))
                    buffer.readUtf8()
                }
                val apiEx = ApiException.from(e)
                val errorRsp = apiEx.toResponse<AttendanceListModel>()
                LogUtils.writeLog("apiError", mapOf(
                    "phase" to 1,
                    "exception" to e::class.java.simpleName,
                    "e.code" to ((e as? HttpException)?.code() ?: ""),
                    "code" to errorRsp.code,
                    "msg" to errorRsp.msg,
                    "httpMsg" to httpMsg,
                    "type" to apiEx.type.name,
                    "cause" to (e.cause?.let { it::class.java.simpleName } ?: "null"),
                    "xid" to (xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ), force = true)
                // Returning early skips getOrThrow and the code-check block below, so phase 2
                // logging only sees responses the API actually returned.
                return@withContext errorRsp
            }.getOrThrow().also { rsp ->
                // 当http code=200时，进来这里
                // 有些请求返回200，但是同时返回了错误码，这里统一处理
                if (rsp.code != 0) {
                    LogUtils.writeLog("apiError", mapOf(
                        "phase" to 2,
                        "code" to rsp.code,
                        "msg" to rsp.msg,
                        "reason" to rsp.reason,
                        "data" to rsp.data,
                        "xid" to (rsp.xid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to stackTrace
                    ), force = true)
                }
            }
        }

        return if (response.code == 0) {
            val data = response.data
            val items = data?.items ?: emptyList()
            LoadResult.Page(
                data = items,
                prevKey = if (page == 1) null else page - 1,
                nextKey = if (items.isEmpty()) null else (params.loadSize / pageSize) + page
            )
        } else {
            // The exception carries no message, so the failure details exist only in the logs
            // written above.
            LoadResult.Error(Exception())
        }
    }
}
