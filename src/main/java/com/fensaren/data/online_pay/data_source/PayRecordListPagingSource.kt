/*
 * Loads online-pay records page by page for the Paging library, calling the API on the IO
 * dispatcher with the page number written into a shared query map. Any throwable, including a
 * no-network check, is turned into a response object through ApiException and logged with a phase
 * number and trace id, and a 401 may invalidate the stored token. A response with code 0 becomes a
 * Page, and any other code becomes LoadResult.Error.
 */
package com.fensaren.data.online_pay.data_source

import androidx.paging.PagingSource
import java.net.UnknownHostException
import androidx.paging.PagingState
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.online_pay.model.OnlinePayRecordListModel
import com.fensaren.data.online_pay.model.OnlinePayRecordModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.LogUtils
import app.log.TidInterceptor
import api.ApiService
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

class PayRecordListPagingSource() : PagingSource<Int, OnlinePayRecordModel>() {
    /**
     * Must be assigned before the first load, or the lateinit access throws.
     */
    lateinit var api:ApiService
    /**
     * The caller's map is changed in place: each load overwrites its page_num and page_size
     * entries.
     */
    lateinit var queryParams:MutableMap<String,Any?>
    var pageSize=0
    /**
     * Returning null makes a refresh start with a null key, which load treats as page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, OnlinePayRecordModel>): Int? = null


    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, OnlinePayRecordModel> {
        // The first load has no key, so it asks for page 1.
        val page = params.key ?: 1
        queryParams["page_num"] = page
        queryParams["page_size"] = 100
        // Captured before the switch to the IO dispatcher so every log entry points at the caller.
        val stackTrace = LogUtils.callStack()
        val model = withContext(Dispatchers.IO){
            val resp = try {
                if (!NetworkUtils.isConnected()){
                    LogUtils.writeLog("apiError", mapOf(
                        "phase" to 0,
                        "msg" to "Network disconnect",
                        "stackTrace" to stackTrace,
                    ), force = true)
                    // Thrown inside the try so the catch below converts and logs it like any other
                    // request failure.
                    throw UnknownHostException("Network disconnect")
                }
                api.getOnlinePayRecords(queryParams)
            } catch (e: Throwable) {
                // Cancellation is rethrown so it stops the coroutine instead of becoming an error
                // page.
                if (e is CancellationException) throw e
                // A 401 from a request sent with an outdated token is ignored; only the current token is invalidated
                if (e is HttpException && e.code() == 401) {
                    if (TokenManager.isRecentlyRefreshed()) {
                        if (TokenManager.isRefreshRequested()) {
                            LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略","stackTrack" to stackTrace))
                        } else {
                            // Reads the token that the failed request actually carried, without
                            // its "Bearer " prefix, to compare with the token held now.
                            val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                            if (requestToken != TokenManager.getCurrentToken()) {
                                LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略","stackTrack" to stackTrace))
                            } else {
                                TokenManager.invalidateToken()
                            }
                        }
                    } else {
                        TokenManager.invalidateToken()
                    }
                }
                val response = if (e is HttpException) e.response() else null
                val xTid = response?.headers()?.get("x-tid")
                val httpMsg = response?.errorBody()?.let { body ->
                    body.source().use { source ->
                        val buffer = Buffer()
                        val contentLength = response.errorBody()?.contentLength() ?: 0L
                        // Reads at most 8 KiB of the error body: a 300-byte body is read in full,
                        // a 20000-byte body stops at 8192 bytes, and an unknown length (-1) also
                        // caps at 8192.
                        source.read(buffer, if (contentLength < 0) 8 * 1024L else minOf(8 * 1024L, contentLength))
                        buffer.readUtf8()
                    }
                }
                val parsedException = ApiException.from(e)
                val resp = parsedException.toResponse<OnlinePayRecordListModel>()
                LogUtils.writeLog( "apiError",mapOf(
                    "phase" to 1,
                    "exception" to e::class.java.simpleName,
                    "e.code" to if (e is HttpException) e.code() else "",
                    "code" to resp.code,
                    "msg" to resp.msg,
                    "httpMsg" to httpMsg,
                    "type" to parsedException.type.name,
                    "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (xTid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace), force = true)
                // Leaves the IO block with the converted error response, skipping the phase 2
                // check below.
                return@withContext resp
            }
            // The request succeeded at the HTTP level, but the body reports a failure code, so it
            // is logged as phase 2.
            if (resp.code!= 0) {
                LogUtils.writeLog("apiError",mapOf(
                    "phase" to 2,
                    "code" to resp.code,
                    "msg" to resp.msg,
                    "reason" to resp.reason,
                    "data" to resp.data,
                    "xid" to (resp.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace), force = true)
            }
            resp
        }
        // Only code 0 produces data. Every other code, including one converted from a caught
        // exception, ends in an Error with no message.
        return if(model.code==0){
            // Null items give an empty page, and the next line then sets nextKey to null.
            val items = model.data?.items ?: emptyList()
            // Each request fetches one server page, so page 1 is followed by page 2. An empty page
            // ends paging.
            val nextKey = if (model.data?.items.isNullOrEmpty()) null else page + 1
            // Page 1 has no previous page, while page 3 gets prevKey 2.
            val prevKey = if (page == 1) null else page - 1
            LoadResult.Page(items, prevKey=prevKey, nextKey=nextKey)
        }else{
            LoadResult.Error(Exception())
        }
    }

    companion object
}
