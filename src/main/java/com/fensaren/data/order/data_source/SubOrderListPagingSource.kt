/*
 * Loads sub-order pages for the Paging library. Each load writes the page number, load size and
 * shop id into the shared queryParams map, which keeps them between loads. It then calls
 * orderApi.querySubOrder on the IO dispatcher. Any failure other than cancellation is logged and
 * turned into an error-shaped response, so success and failure both reach the same code check,
 * which builds a Page or an Error. An HTTP 401 may also invalidate the stored token, depending on
 * TokenManager state and on which token the failed request carried.
 */
package com.fensaren.data.order.data_source

import androidx.paging.PagingSource
import java.net.UnknownHostException
import androidx.paging.PagingState
import app.data.api.OrderApi
import app.log.LogUtils
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.order.model.OrderItemModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import session.UserSessionHolder
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response

class SubOrderListPagingSource(
    private val orderApi: OrderApi,
    private val queryParams: MutableMap<String, Any>,
    private val pageSize: Int,
) : PagingSource<Int, OrderItemModel>() {

    companion object {}

    /**
     * Returning null keeps no position across a refresh; whenever load gets a null key it starts
     * again at page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, OrderItemModel>): Int? {
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, OrderItemModel> {
        val page = params.key ?: 1
        queryParams["page_num"] = page
        // The server page size is loadSize, not pageSize, so a larger first load covers several
        // pageSize pages at once; nextKey below accounts for this.
        queryParams["page_size"] = params.loadSize

        val user = UserSessionHolder.userFlow.value
        user?.shopId?.let {
            queryParams["shop_id"] = it
        }
        // The call stack is captured before switching to the IO thread, so the logs show the
        // caller rather than dispatcher frames.
        val callStack = LogUtils.callStack()
        val response = withContext(Dispatchers.IO) {
            try {
                if (!NetworkUtils.isConnected()) {
                    LogUtils.writeLog(
                        "apiError",
                        mapOf(
                            "phase" to 0,
                            "msg" to "Network disconnect",
                            "stackTrace" to callStack
                        ),
                        force = true
                    )
                    // This is thrown inside the try, so the catch below logs it again as phase 1
                    // and maps it through ApiException like any other failure.
                    throw UnknownHostException("Network disconnect")
                }
                val responseData = orderApi.querySubOrder(queryParams)
                // A nonzero code is only logged here; the response is still returned, and the when
                // below turns it into LoadResult.Error.
                if (responseData.code != 0) {
                    LogUtils.writeLog(
                        "apiError",
                        mapOf(
                            "phase" to 2,
                            "code" to responseData.code,
                            "msg" to responseData.msg,
                            "reason" to responseData.reason,
                            "data" to responseData.data,
                            "xid" to (responseData.xid ?: TidInterceptor.getLastTid()),
                            "stackTrace" to callStack
                        ),
                        force = true
                    )
                }
                responseData
            } catch (e: Throwable) {
                // Cancellation is rethrown so the coroutine cancels instead of producing an error
                // page.
                if (e is CancellationException) throw e
                val isExpired = e is HttpException && e.code() == 401

                if (isExpired) {
                    // When isRecentlyRefreshed is false, every 401 invalidates the token. When it
                    // is true, isRefreshRequested and a token comparison decide the outcome.
                    val isReqExpire = TokenManager.isRecentlyRefreshed()
                    if (isReqExpire) {
                        val isReLogining = TokenManager.isRefreshRequested()
                        if (isReLogining) {
                            // PIN登录进行中 收到401
                            LogUtils.writeLog(
                                "Exception",
                                mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to callStack)
                            )
                        } else {
                            val currentToken = TokenManager.getCurrentToken()
                            val requestToken =
                                e.response()?.raw()?.request?.header("Authorization")
                                    ?.removePrefix("Bearer ")
                            // A missing Authorization header gives null, which differs from any
                            // non-null current token, so the 401 is only logged.
                            if (requestToken != currentToken) {
                                // 宽限期 收到401
                                LogUtils.writeLog(
                                    "Exception",
                                    mapOf(
                                        "msg" to "宽限期内收到旧请求的401，已忽略",
                                        "stackTrack" to callStack
                                    )
                                )
                            } else {
                                TokenManager.invalidateToken()
                            }
                        }
                    } else {
                        // 非刷新 收到401
                        TokenManager.invalidateToken()
                    }
                }

                val tid = (e as? HttpException)?.response()?.headers()?.get("x-tid")
                val errorMsg = (e as? HttpException)?.let { http ->
                    http.response()?.errorBody()?.source()?.use { src ->
                        val maxBytes = 8 * 1024L
                        val buffer = Buffer()
                        val contentLength = http.response()?.errorBody()?.contentLength() ?: 0L
                        // 长度未知(-1)时按上限读取
                        val readBytes = if (contentLength < 0) maxBytes else minOf(maxBytes, contentLength)
                        src.read(buffer, readBytes)
                        buffer.readUtf8()
                    }
                }
                val apiException = ApiException.from(e)
                // The OrderModel type argument gives this the same type as the success value, so
                // either result can feed the code check after withContext.
                val errorRes = apiException.toResponse<com.fensaren.data.order.model.OrderModel>()
                LogUtils.writeLog(
                    "apiError",
                    mapOf(
                        "phase" to 1,
                        "exception" to e.javaClass.simpleName,
                        "e.code" to ((e as? HttpException)?.code() ?: ""),
                        "code" to errorRes.code,
                        "msg" to errorRes.msg,
                        "httpMsg" to errorMsg,
                        "type" to apiException.type.name,
                        "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                        "xid" to (tid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to callStack
                    ),
                    force = true
                )
                errorRes
            }
        }

        return when (response.code) {
            0 -> {
                val result = response.data
                LoadResult.Page(
                    data = result?.items ?: emptyList(),
                    prevKey = if (page != 1) page - 1 else null,
                    nextKey = if (result?.items.isNullOrEmpty()) null else params.loadSize / pageSize + page
                )
            }

            else -> {
                // Failures carry the message "code: msg", for example "401: ..." after an HTTP
                // failure.
                LoadResult.Error(Exception("${response.code}: ${response.msg}"))
            }
        }
    }

}
