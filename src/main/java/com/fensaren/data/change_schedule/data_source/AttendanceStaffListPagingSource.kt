/*
 * Loads numbered pages of attendance staff from ShiftSettlementApi for Paging 3, writing the page
 * number and load size into the caller's params map before each request. The call runs on the IO
 * dispatcher, and each failure is turned into an error response through ApiException. Failures are
 * logged, and some 401 responses invalidate the token through TokenManager. A response code of
 * zero becomes a Page, and any other code becomes a LoadResult.Error. All four settable fields
 * must be assigned before the first load.
 */
package com.fensaren.data.change_schedule.data_source

import com.fensaren.project_common.model.BaseListModel
import java.net.UnknownHostException
import androidx.paging.PagingSource
import androidx.paging.PagingState

import app.log.LogUtils
import app.log.TidInterceptor
import app.shiftsettlement.api.ShiftSettlementApi

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.change_schedule.model.AttendanceStaffModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okio.Buffer

import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

class AttendanceStaffListPagingSource : PagingSource<Int, AttendanceStaffModel>() {
    companion object {}

    /** 首页加载完成后回调该页的条数 */
    lateinit var onItemCount: (Int) -> Unit
    /**
     * Because these are lateinit, reading them before assignment throws.
     */
    lateinit var api: ShiftSettlementApi
    lateinit var params: MutableMap<String, Any?>
    /**
     * Divides loadSize when the next key is computed, so it must be nonzero.
     */
    var itemsPerPage: Int = 0

    /**
     * Returning null makes a refresh restart at page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, AttendanceStaffModel>): Int? {
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, AttendanceStaffModel> {

        val page = params.key ?: 1
        // This writes into the shared map itself, so the caller sees the last page_num and
        // page_size that were requested.
        this.params.put("page_num", page)
        this.params.put("page_size", params.loadSize)
        val flowTrace = LogUtils.callStack()
        val response = withContext(Dispatchers.IO) {
            try {
                if (!NetworkUtils.isConnected()) {
                    LogUtils.writeLog(
                        "apiError", mapOf(
                            "phase" to 0, "msg" to "Network disconnect", "stackTrace" to flowTrace
                        ), force = true
                    )
                    throw UnknownHostException("Network disconnect")
                }
                api.listAttendanceStaff(this@AttendanceStaffListPagingSource.params as Map<String, Any>)
            } catch (e: Throwable) {
                // Cancellation is rethrown so that Paging can cancel the coroutine, instead of the
                // exception becoming an error response.
                if (e is CancellationException) throw e
                val (tid, body) = if (e is HttpException) {
                    // A 401 invalidates the token unless a refresh happened recently and either a
                    // PIN refresh is pending or the request carried a token other than the current
                    // one.
                    if (e.code() == 401) {
                        if (TokenManager.isRecentlyRefreshed()) {
                            if(TokenManager.isRefreshRequested()) {
                                LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to flowTrace))
                            } else {
                                val reqToken = e.response()?.raw()?.request?.header("Authorization")
                                    ?.removePrefix("Bearer ")
                                // 如果请求上的 token 已经并非当前 token，说明发出时还是旧 token
                                if (reqToken != TokenManager.getCurrentToken()) {
                                    LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to flowTrace))
                                } else {
                                    TokenManager.invalidateToken()
                                }
                            }
                        } else TokenManager.invalidateToken()
                    }
                    e.response()?.headers()?.get("x-tid") to e.response()?.errorBody()?.source()?.use {
                            val buffer = Buffer()
                            // Reads at most 8192 bytes of the error body. An unknown (negative)
                            // content length falls back to 8192.
                            it.read(buffer, minOf(8192L, e.response()?.errorBody()?.contentLength()?.takeIf { len -> len >= 0L } ?: 8192L))
                            buffer.readUtf8()
                        }
                } else null to null
                val ex = ApiException.from(e)
                val errResp = ex.toResponse<BaseListModel<AttendanceStaffModel>>()
                // The x-tid from the failed response is preferred, with the interceptor's last tid
                // as the fallback.
                val xid =  tid ?: TidInterceptor.getLastTid()
                LogUtils.writeLog(
                    "apiError", mapOf(
                        "phase" to 1,
                        "exception" to e::class.java.simpleName,
                        "e.code" to if (e is HttpException) e.code() else "",
                        "code" to errResp.code,
                        "msg" to errResp.msg,
                        "httpMsg" to body,
                        "type" to ex.type.name,
                        "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                        "xid" to xid,
                        "stackTrace" to flowTrace,
                    ), force = true
                )
                // The error response goes through the same code check as a normal response, so it
                // is logged again as phase 2 when its code is nonzero.
                return@withContext errResp
            }.also {
                if (it.code != 0) LogUtils.writeLog(
                    "apiError", mapOf(
                        "phase" to 2,
                        "code" to it.code,
                        "msg" to it.msg,
                        "reason" to it.reason,
                        "data" to it.data,
                        "xid" to (it.xid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to flowTrace,
                    ), force = true
                )
            }
        }

        if (page == 1) {
            // This runs for page 1 even when the load failed, reporting 0 when there is no data.
            onItemCount(response.data?.items?.size ?: 0)
        }

        return if (response.code == 0) {
            val list = response.data?.items ?: emptyList()
            val prevKey = if (page == 1) null else page - 1
            // 本页为空说明再无更多数据
            val nextKey = if (list.isEmpty()) null else page + (params.loadSize / itemsPerPage)
            LoadResult.Page(data = list, prevKey = prevKey, nextKey = nextKey)
        } else {
            // The error carries no detail, which is available only in the apiError logs.
            LoadResult.Error(Exception())
        }
    }
}
