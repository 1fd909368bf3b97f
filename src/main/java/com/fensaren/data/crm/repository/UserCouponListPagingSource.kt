/*
 * Loads the user's coupon list page by page for the Paging library. Before each request it writes
 * the page number and size into the shared query map. The call runs on the IO dispatcher, and
 * offline state, non-zero response codes and thrown exceptions are logged with the caller's stack.
 * Thrown exceptions become an error-coded response instead of escaping. A zero code yields a page
 * keyed by page number; any other code yields an error result.
 */
package com.fensaren.data.crm.repository

import androidx.paging.PagingSource
import java.net.UnknownHostException
import androidx.paging.PagingState
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.crm.model.UserCouponListModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.crm.api.CrmApi
import retrofit2.Response
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

class UserCouponListPagingSource(
    private val api: CrmApi,
    private val queryParams: MutableMap<String, Any?>,
    private val pageSize: Int
) : PagingSource<Int, UserCouponListModel>(){

    /**
     * Returning null makes every refresh restart from page 1, because load falls back to 1 when
     * the key is null.
     */
    override fun getRefreshKey(state: PagingState<Int, UserCouponListModel>): Int? {
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, UserCouponListModel> {
        val nextPage = params.key ?: 1
        // The caller's map is changed in place, so it keeps the page_num and page_size of the most
        // recent load.
        queryParams["page_num"] = nextPage
        queryParams["page_size"] = params.loadSize
        // Captured on the calling thread so the logs point at the caller
        val stackTrace = LogUtils.callStack()
        val coupons: BaseModel<BaseListModel<UserCouponListModel>> = withContext(Dispatchers.IO) {
            try {
                if (!NetworkUtils.isConnected()) {
                    LogUtils.writeLog(
                        "apiError",
                        mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                        force = true
                    )
                    // Thrown inside the try, so it goes through the same conversion and logging as
                    // a real network failure.
                    throw UnknownHostException("Network disconnect")
                }
                val requestApi = api.listUserCoupons(queryParams as Map<String, Any>)
                if (requestApi.code != 0) {
                    LogUtils.writeLog("apiError", mapOf(
                        "phase" to 2,
                        "code" to requestApi.code,
                        "msg" to requestApi.msg,
                        "reason" to requestApi.reason,
                        "data" to requestApi.data,
                        "xid" to (requestApi.xid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to stackTrace
                    ), force = true)
                }
                requestApi
            } catch (e: Throwable) {
                // Rethrown so coroutine cancellation stops the load instead of turning into an
                // error response.
                if (e is CancellationException) throw e
                val (tid, httpMsg) = if (e is HttpException) {
                    if (e.code() == 401) {
                        // Within the grace period after a refresh, a 401 may come from a request
                        // sent with an older token, so the token is only invalidated when the
                        // failing request carried the current one.
                        if (TokenManager.isRecentlyRefreshed()) {
                            if (TokenManager.isRefreshRequested()) {
                                LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                            } else {
                                val requestToken = e.response()?.raw()?.request
                                    ?.header("Authorization")?.removePrefix("Bearer ")//Bearer token
                                if (requestToken == TokenManager.getCurrentToken()) {
                                    TokenManager.invalidateToken()
                                } else {
                                    LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                                }
                            }
                        } else {
                            // Outside the grace period, any 401 invalidates the token.
                            TokenManager.invalidateToken()
                        }
                    }
                    val tid = e.response()?.headers()?.get("x-tid")
                    val httpMsg: String? = e.response()?.errorBody()?.source()?.use {
                        Buffer().apply {
                            val len = e.response()?.errorBody()?.contentLength() ?: 0L
                            // Reads at most 8192 bytes of the error body for the log; an unknown
                            // length (-1) also reads up to 8192.
                            it.read(this, if (len < 0L) 8192L else minOf(8192L, len))
                        }.readUtf8()
                    }
                    Pair(tid, httpMsg)
                } else Pair(null, null)
                val apiException = ApiException.from(e)
                // Maps the exception to a response whose code is expected to be non-zero, so the
                // result below becomes an error.
                val errorCode = apiException.toResponse<BaseListModel<UserCouponListModel>>()
                LogUtils.writeLog("apiError", mapOf(
                    "phase" to 1,
                    "exception" to e::class.java.simpleName,
                    "e.code" to (if (e is HttpException) e.code() else ""),
                    "code" to errorCode.code,
                    "msg" to errorCode.msg,
                    "httpMsg" to httpMsg,
                    "type" to apiException.type.name,
                    "cause" to (e.cause?.let { it::class.java.simpleName } ?: "null"),
                    "xid" to (tid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ), force = true)
                errorCode
            }
        }
        val shopDataList: List<UserCouponListModel>
        when (coupons.code) {
            0 -> {
                shopDataList = coupons.data?.items ?: emptyList()
                return LoadResult.Page(shopDataList,
                    prevKey = if (nextPage != 1) nextPage - 1 else null,
                    nextKey=
                        if(coupons.data?.items.isNullOrEmpty()){
                            null
                        }else{
                            // Advances by however many pages this load covered. With loadSize 60
                            // and pageSize 20, the first load fetches page 1 at size 60, and the
                            // next key is 1 + 3 = 4. Page 4 at size 20 starts at item 61.
                            nextPage + (params.loadSize/pageSize)
                        }
                )
            }
            else -> {
                // Every non-zero code, whether from the server or from a converted exception,
                // becomes a generic error.
                return LoadResult.Error(Exception())
            }
        }
    }

    companion object

}
