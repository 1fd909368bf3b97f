/*
 * Loads pages of shift history from ShiftSettlementApi for the Paging library. Each load writes
 * the page number and size into the shared requestParams map and calls the API on the IO
 * dispatcher. Any thrown error is turned into the same response shape through ApiException and
 * logged. On code 0 the whole list model goes to onPageLoaded, the item count is added to
 * loadedCount, and the next key is computed. api, onPageLoaded and responsePageSize must be set
 * before the first load.
 */
package com.fensaren.data.change_schedule.paging_source

import androidx.paging.PagingSource
import java.net.UnknownHostException
import androidx.paging.PagingState
import app.shiftsettlement.api.ShiftSettlementApi
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

class HistoryShiftListPagingSource: PagingSource<Int, ShiftInfoItemModel>() {

    lateinit var api: ShiftSettlementApi
    /**
     * Running item total across every load of this instance; compared with the server's total to
     * detect the end.
     */
    var loadedCount = 0
    /**
     * Caller-supplied filters; load overwrites page_num and page_size here on every call.
     */
    var requestParams = mutableMapOf<String, Any?>()
    var responsePageSize = 0
    lateinit var onPageLoaded: (BaseListModel<ShiftInfoItemModel>) -> Unit


    /**
     * Returning null makes a refresh start from a null key, which load treats as page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, ShiftInfoItemModel>): Int? {
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ShiftInfoItemModel> {

        val page = params.key ?: 1

        requestParams["page_num"] = page
        requestParams["page_size"] = params.loadSize

        // Captured before switching to IO so the logs show the caller's stack.
        val stackTrace = LogUtils.callStack()
        val response = withContext(Dispatchers.IO) {
            val response = try {
                if (NetworkUtils.isConnected()) {
                    api.queryShiftHistory(requestParams as Map<String, Any>)
                }else{
                    LogUtils.writeLog("apiError",mapOf("phase" to 0,"msg" to "Network disconnect", "stackTrace" to stackTrace), force = true)
                    // Offline is raised as an UnknownHostException so it takes the same logging and
                    // conversion path as server errors.
                    throw UnknownHostException("Network disconnect")
                }
            } catch (t: Throwable) {
                // Rethrown so coroutine cancellation is not logged or converted into an error
                // response.
                if (t is CancellationException) throw t
                var httpMsg: String? = null
                var tid: String? =null
                if(t is HttpException){
                    // The token is invalidated only if there was no recent refresh, or if no
                    // refresh is requested and the rejected request carried the current token.
                    if (t.code() == 401) {
                        // a 401 caused by a request sent with an outdated token is ignored
                        if (TokenManager.isRecentlyRefreshed()){
                            if (TokenManager.isRefreshRequested()){
                                LogUtils.writeLog("Exception",mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                            }else{
                                // Token the failed request was sent with, without its "Bearer "
                                // prefix.
                                val oldToken = t.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                                val curToken = TokenManager.getCurrentToken()
                                if (oldToken != curToken){
                                    LogUtils.writeLog("Exception",mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                                }else{
                                    TokenManager.invalidateToken()
                                }
                            }
                        }else{
                            TokenManager.invalidateToken()
                        }
                    }
                    tid = t.response()?.headers()?.get("x-tid")
                    httpMsg = t.response()?.errorBody()?.source()?.use { source ->
                        val buffered = okio.Buffer()
                        val contentLength = t.response()?.errorBody()?.contentLength() ?: 0L
                        // Reads at most 8192 bytes; an unknown (negative) content length also uses
                        // the 8192 cap.
                        source.read(buffered, if (contentLength < 0L) 8192L else minOf(8192L, contentLength))
                        buffered.readUtf8()
                    } }

                val apiException = ApiException.from(t)
                // The error becomes a response object, so the check and return below handle
                // network, HTTP and server failures the same way.
                val response = apiException.toResponse<BaseListModel<ShiftInfoItemModel>>()
                LogUtils.writeLog("apiError",mapOf("phase" to 1,
                     "exception" to t.javaClass.simpleName, "e.code" to if (t is HttpException) t.code() else "",  "code" to response.code, "msg" to response.msg, "httpMsg" to httpMsg, "type" to apiException.type.name, "cause" to (t.cause?.javaClass?.simpleName ?: "null"), "xid" to (tid ?: TidInterceptor.getLastTid()) , "stackTrace" to stackTrace), force = true)
                return@withContext response
            }
            // Non-zero codes are logged here, whether they came from the server or from a
            // converted exception.
            if (response.code != 0) {
                LogUtils.writeLog("apiError",mapOf("phase" to 2,
                     "code" to response.code, "msg" to response.msg,"reason" to response.reason, "data" to response.data , "xid" to (response.xid ?: TidInterceptor.getLastTid()), "stackTrace" to stackTrace), force = true)
            }
            response
        }
        if (response.code == 0) {
            response.data?.let { onPageLoaded.invoke(it) }
            loadedCount += response.data?.items?.size ?: 0
            val items = response.data?.items ?: emptyList()
            // Example: total 45, pages of 20: after 20 and 40 loaded there is a next key; after 45
            // there is none.
            val nextKey = if (loadedCount >= (response.data?.total ?: 0)) {
                null
            } else {
                // Advances by the number of server pages the request covered, e.g. loadSize 60
                // with responsePageSize 20 moves from page 1 to page 4.
                page + (params.loadSize / responsePageSize)
            }
            return LoadResult.Page(
                data = items,
                prevKey = if (page == 1) null else page - 1,
                nextKey = nextKey
            )
        }else {
            // Callers get no error detail here; the code and message exist only in the logs above.
            return LoadResult.Error(Exception())
        }
    }
}
