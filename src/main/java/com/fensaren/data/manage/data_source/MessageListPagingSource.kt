package com.fensaren.data.manage.data_source

import androidx.paging.PagingSource
import java.net.UnknownHostException
import androidx.paging.PagingState
import app.log.LogUtils
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.manage.model.Message
import com.fensaren.data.manage.model.Messages
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import api.ShopSettingsApi
import retrofit2.Response
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Loads Message pages by 1-based page index from getMessageList, logs every failure under
 * "apiError", and turns the reply into a LoadResult; a non-zero reply code or missing data becomes
 * a LoadResult.Error.
 */
internal class MessageListPagingSource(private val api: ShopSettingsApi, private val pageSize: Int) : PagingSource<Int, Message>() {

    /**
     * With no refresh key, a refresh reaches load with a null key and so always restarts at page
     * 1.
     */
    override fun getRefreshKey(state: PagingState<Int, Message>): Int? {
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Message> {
        val currentLoadingPageKey = params.key ?: 1
        val queryParams = mutableMapOf(
            "page_index" to currentLoadingPageKey,
            "page_size" to params.loadSize
        )
        // The call stack is taken once, before the switch to Dispatchers.IO, and reused in all
        // three log entries: phase 0 for offline, 1 for a thrown error, 2 for a non-zero reply
        // code.
        val callStack = LogUtils.callStack()
        val pageModel = withContext(Dispatchers.IO) {
            val result = try {
                if (!NetworkUtils.isConnected()) {
                    LogUtils.writeLog(
                        "apiError", mapOf(
                            "phase" to 0,
                            "msg" to "Network disconnect",
                            "stackTrace" to callStack
                        ),
                        force = true
                    )
                    // Going offline raises an UnknownHostException so it passes through the same catch,
                    // token and logging path as a server failure.
                    throw UnknownHostException("Network disconnect")
                } else {
                    api.getMessageList(queryParams)
                }
            } catch (e: Throwable) {
                // Rethrowing cancellation lets the coroutine stop instead of having the cancel
                // logged and turned into an error page.
                if (e is CancellationException) throw e
                var errorBody: String? = null
                val xid = if (e is HttpException) {
                    if (e.code() == 401) {
                        // Right after a token refresh, a 401 may come from a request sent with the
                        // old token, so it only invalidates the token when nothing shows it to be
                        // stale.
                        if (TokenManager.isRecentlyRefreshed()) {
                            // While a refresh is requested, the 401 is only logged and the token
                            // is kept.
                            if (TokenManager.isRefreshRequested()) {
                                LogUtils.writeLog(
                                    "Exception", mapOf(
                                        "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                        "stackTrack" to callStack
                                    )
                                )
                            } else {
                                // Only a 401 for the current token invalidates it; older requests are ignored
                                val token = e.response()?.raw()?.request
                                    ?.header("Authorization")?.removePrefix("Bearer ")
                                // The request's Authorization header, with "Bearer " removed, is
                                // compared with the current token; a mismatch means the 401 came
                                // from an older request.
                                if (token != TokenManager.getCurrentToken()) {
                                    LogUtils.writeLog(
                                        "Exception", mapOf(
                                            "msg" to "宽限期内收到旧请求的401，已忽略",
                                            "stackTrack" to callStack
                                        )
                                    )
                                } else {
                                    TokenManager.invalidateToken()
                                }
                            }
                        } else {
                            // Outside the refresh window every 401 invalidates the token.
                            TokenManager.invalidateToken()
                        }
                    }
                    // The response's x-tid is logged as xid, or TidInterceptor.getLastTid() when
                    // it is absent or the error is not an HTTP one.
                    val tid = e.response()?.headers()?.get("x-tid")
                    // The body source is closed by use after one read. That read takes at most
                    // 8192 bytes, or the content length when it is known and smaller. A body of
                    // 20000 bytes is logged as its first 8192 bytes at most.
                    errorBody = e.response()?.errorBody()?.source()?.use { source ->
                        val buffer = Buffer()
                        source.read(
                            buffer,
                            minOf(
                                8192,
                                e.response()?.errorBody()?.contentLength()?.takeIf { it >= 0L } ?: 8192L
                            )
                        )
                        buffer.readUtf8()
                    }
                    tid
                } else {
                    null
                }
                // The error is mapped to a response model of the same shape as a real reply, so it
                // leaves withContext as pageModel and meets the same code check below.
                val apiException = ApiException.from(e)
                val errorModel = apiException.toResponse<Messages>()
                LogUtils.writeLog(
                    "apiError", mapOf(
                        "phase" to 1,
                        "exception" to e.javaClass.simpleName,
                        "e.code" to (if (e is HttpException) e.code() else ""),
                        "code" to errorModel.code,
                        "msg" to errorModel.msg,
                        "httpMsg" to errorBody,
                        "type" to apiException.type.name,
                        "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                        "xid" to (xid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to callStack
                    ),
                    force = true
                )
                return@withContext errorModel
            }
            // The HTTP call succeeded but the reply carries a non-zero code, so it is logged with
            // its reason and data before being returned.
            if (result.code != 0) {
                LogUtils.writeLog(
                    "apiError", mapOf(
                        "phase" to 2,
                        "code" to result.code,
                        "msg" to result.msg,
                        "reason" to result.reason,
                        "data" to result.data,
                        "xid" to (result.xid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to callStack
                    ),
                    force = true
                )
            }
            result
        }
        // Any non-zero code gives an Error with a bare Exception; the details reach only the logs.
        if (pageModel.code != 0) {
            return LoadResult.Error(Exception())
        } else {
            val messages = pageModel.data
            if (messages != null) {
                // Items are passed on as returned. With pageSize 20 and a first loadSize of 60,
                // the next key is 1 + 60 / 20 = 4. A loadSize that is not a multiple of pageSize
                // is cut down by integer division.
                val data = messages.items
                // Keys count pages of pageSize, so a first load of several pages skips as many.
                val nextPage = currentLoadingPageKey + params.loadSize / pageSize
                // Page 1 has no previous key, which stops loading backwards. Later pages point one
                // key back.
                val prevPage = if (currentLoadingPageKey == 1) {
                    null
                } else {
                    currentLoadingPageKey - 1
                }
                // Paging ends once earlier pages cover the total: with total 45 and pageSize 20,
                // key 3 checks 40 < 45 and returns a page with nextKey 4, while key 4 checks 60 ≥
                // 45 and returns an empty page with a null nextKey.
                return if (messages.total > prevPage?.times(pageSize) ?: 0) {
                    LoadResult.Page(
                        data = data,
                        prevKey = prevPage,
                        nextKey = nextPage
                    )
                } else {
                    LoadResult.Page(
                        data = listOf(),
                        prevKey = prevPage,
                        nextKey = null
                    )
                }
            }
        }
        // Reached when the code is 0 but data is null, which is also reported as an Error.
        return LoadResult.Error(Exception())
    }
}
