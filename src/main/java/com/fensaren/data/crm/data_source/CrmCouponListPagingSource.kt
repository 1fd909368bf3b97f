/*
 * Loads pages of coupon items for Jetpack Paging, using an anchor id returned by the server as the
 * page key. Each load writes the key into the shared query map and calls the coupon API on the IO
 * dispatcher. Any failure is turned into a response body through ApiException, so success and
 * failure reach the same result handling. Failures and non-zero codes are logged with a call stack
 * and a trace id, and a 401 may invalidate the stored token depending on the token's refresh
 * state. A zero code gives a Page; any other code gives an Error.
 */
package com.fensaren.data.crm.data_source

import androidx.paging.PagingSource
import java.net.UnknownHostException
import androidx.paging.PagingState
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.crm.model.CouponListItemModel
import com.fensaren.data.crm.model.CouponListModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.crm.api.CrmApi
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.Response
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.Buffer
import retrofit2.HttpException
import kotlin.math.min
import kotlin.coroutines.cancellation.CancellationException

class CrmCouponListPagingSource(
    private val crmApi: CrmApi,
    private val queryParams: MutableMap<String, Any>
) : PagingSource<String, CouponListItemModel>() {

    /**
     * With no refresh key, a refresh loads with a null key, which load treats as "1", so it always
     * starts again from the first page.
     */
    override fun getRefreshKey(state: PagingState<String, CouponListItemModel>): String? = null

    override suspend fun load(params: LoadParams<String>): LoadResult<String, CouponListItemModel> {
        val anchorId = params.key ?: "1"
        // The map passed in is changed in place, so the caller's map keeps the last anchor_id
        // after each load.
        queryParams["anchor_id"] = anchorId

        // The stack is captured here, before the switch to the IO dispatcher, and is attached to
        // every log entry below.
        val stackTrace = LogUtils.callStack()
        val result = withContext(Dispatchers.IO) {
            try {
                if (!NetworkUtils.isConnected()) {
                    LogUtils.writeLog("apiError", mapOf("phase" to 0,
                        "msg" to "Network disconnect",
                        "stackTrace" to stackTrace), force = true)
                    // Being offline is raised as an UnknownHostException so it goes through the same
                    // catch and logging as a failed call.
                    throw UnknownHostException("Network disconnect")
                } else {
                    crmApi.queryCoupons(queryParams)
                }
            } catch (e: Throwable) {
                // Cancellation is rethrown so a cancelled load is not turned into an error body
                // and logged as an API failure.
                if (e is CancellationException) throw e
                var xidFromHeader: String? = null
                val respBodyStr = if (e is HttpException) {
                    if (e.code() == 401) {
                        // A 401 from a request sent with an outdated token is ignored
                        if (TokenManager.isRecentlyRefreshed()) {
                            if (TokenManager.isRefreshRequested()) {
                                LogUtils.writeLog("Exception", mapOf(
                                    "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace))
                            } else {
                                val currentRequestToken = e.response()?.raw()?.request
                                    ?.header("Authorization")
                                    ?.removePrefix("Bearer ")
                                val latestToken = TokenManager.getCurrentToken()
                                if (currentRequestToken != latestToken) {
                                    LogUtils.writeLog("Exception", mapOf(
                                        "msg" to "宽限期内收到旧请求的401，已忽略",
                                        "stackTrack" to stackTrace))
                                } else {
                                    TokenManager.invalidateToken()
                                }
                            }
                        } else {
                            // Outside the window, every 401 invalidates the token.
                            TokenManager.invalidateToken()
                        }
                    }
                    // The response's x-tid header is preferred, and the interceptor's last tid is
                    // used as the fallback in the log below.
                    xidFromHeader = e.response()?.headers()?.get("x-tid")
                    e.response()
                        ?.errorBody()
                        ?.source()?.use {
                            val buffer = Buffer()
                            // At most 8192 bytes are read. An unknown length (-1) falls back to
                            // 8192, a 300-byte body asks for 300, and a 20000-byte body is cut to
                            // 8192.
                            val contentLength = e.response()?.errorBody()?.contentLength()
                                ?.takeIf { it >= 0L } ?: 8192L
                            it.read(buffer, min(8192L, contentLength))
                            buffer.readUtf8()
                        }
                } else {
                    null
                }
                val apiException = ApiException.from(e)
                // The failure becomes a CouponListModel body, so the catch branch returns the same
                // type as the API call.
                val body = apiException.toResponse<CouponListModel>()
                LogUtils.writeLog(
                    "apiError",
                    mapOf(
                        "phase" to 1,
                        "exception" to e.javaClass.simpleName,
                        "e.code"  to if (e is HttpException) e.code() else "",
                        "code" to body.code,
                        "msg" to body.msg,
                        "httpMsg" to respBodyStr,
                        "type" to apiException.type.name,
                        "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                        "xid" to (xidFromHeader ?: TidInterceptor.getLastTid()),
                        "stackTrace" to stackTrace
                    ),
                    force = true
                )
                return@withContext body
            }
                .also {
                    // This check runs on both the success and the catch results, so a caught
                    // failure whose body code is non-zero is logged again as phase 2.
                    if (it.code != 0) {
                        LogUtils.writeLog(
                            "apiError",
                            mapOf(
                                "phase" to 2,
                                "code" to it.code,
                                "msg" to it.msg ,
                                "reason" to it.reason,
                                "data" to it.data,
                                "xid" to (it.xid ?: TidInterceptor.getLastTid()),
                                "stackTrace" to stackTrace
                            ),
                            force = true
                        )
                    }
                }
        }

        return if (result.code == 0) {
            val data = result.data?.items.orEmpty()
            // A blank or "0" anchor gives a null next key, which ends appending.
            val nextKey = result.data?.anchor_id.takeIf { !it.isNullOrBlank() && it != "0" }

            LoadResult.Page(
                data = data,
                prevKey = if (anchorId != "1") anchorId else null,
                nextKey = nextKey
            )

        } else {
            // The error carries no detail, so the cause is only in the apiError logs.
            LoadResult.Error(Exception())
        }
    }
}
