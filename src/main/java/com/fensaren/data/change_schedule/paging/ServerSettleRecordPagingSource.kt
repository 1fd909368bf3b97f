/*
 * Loads settlement transaction records page by page for the Android Paging library, using the
 * mutable request field as its query. load builds a parameter map from request and the page key.
 * On the IO dispatcher it checks connectivity, calls listThirdPartySettleRecords, and turns any
 * thrown error into a logged BaseModel error response, possibly invalidating the token on HTTP
 * 401. A zero code yields a Page whose next key compares the running loadedCount with the server's
 * total. Any other code becomes a LoadResult.Error, and request must be set before the first load.
 */
package com.fensaren.data.change_schedule.paging

import androidx.paging.PagingSource
import java.net.UnknownHostException
import androidx.paging.PagingState
import app.log.LogUtils
import app.log.TidInterceptor
import app.shiftsettlement.api.ShiftSettlementApi
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.change_schedule.model.ServerSettleRecordModel
import com.fensaren.data.change_schedule.model.ServerSettleRequestModel
import com.fensaren.data.change_schedule.model.TransactionItem
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

class ServerSettleRecordPagingSource(
    private val changeScheduleApi: ShiftSettlementApi
) : PagingSource<Int, TransactionItem>() {
    /**
     * While null, every load returns an error without calling the API. Its shopId, platform,
     * pageSize and optional deviceId form the query.
     */
    var request: ServerSettleRequestModel? = null
    /**
     * Running count of items received across successful loads of this instance. It only grows here
     * and decides when paging stops.
     */
    var loadedCount: Int = 0

    /**
     * Returning null makes a refresh start again from page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, TransactionItem>): Int? {
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, TransactionItem> {
        request ?: return LoadResult.Error(CommonApiException())
        // Keys are 1-based page numbers, and the initial load has no key.
        val page = params.key ?: 1

        val map = mutableMapOf<String, Any>(
            "shop_id" to request!!.shopId,
            "platform" to request!!.platform,
            "page_num" to page,
            "page_size" to request!!.pageSize
        )
        // device_id is sent only when the request has one.
        request?.deviceId?.let { map["device_id"] = it }
        // Captured before switching to the IO dispatcher so each log entry carries the caller's
        // stack.
        val stackTrace = LogUtils.callStack()

        // Both the API call and the catch branch yield a BaseModel, so request failures reach the
        // code check below instead of propagating.
        val result: BaseModel<ServerSettleRecordModel> = withContext(Dispatchers.IO) {
            val response = try {
                // 先检查网络连接
                if (!NetworkUtils.isConnected()) {
                    LogUtils.writeLog(
                        "apiError",
                        mapOf(
                            "phase" to 0,
                            "msg" to "Network disconnect",
                            "stackTrace" to stackTrace
                        ),
                        force = true
                    )
                    // 抛出网络异常
                    throw UnknownHostException("Network disconnect")
                }
                changeScheduleApi.listThirdPartySettleRecords(map)
            } catch (e: Throwable) {
                // Cancellation is rethrown so the paging coroutine can be cancelled rather than
                // logged and converted into an error page.
                if (e is CancellationException) throw e
                // A 401 outside the recent-refresh window invalidates the token at once. Inside
                // the window it is ignored while a refresh is requested, or when the failed
                // request's bearer token differs from the current one.
                if (e is HttpException && e.code() == 401) {
                    // 在宽限期内收到的旧请求的 401，选择忽略
                    if (TokenManager.isRecentlyRefreshed()) {
                        // 在 PIN 登录进行中收到旧请求的 401，选择忽略
                        if (TokenManager.isRefreshRequested()) {
                            LogUtils.writeLog(
                                "Exception",
                                mapOf(
                                    "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            // Header of the request that actually went out, so a stale token can
                            // be told apart from the current one.
                            val authorization = e.response()?.raw()?.request?.header("Authorization")
                            if (authorization?.removePrefix("Bearer ") != TokenManager.getCurrentToken()) {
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
                // When the response has no x-tid header, the log falls back to
                // TidInterceptor.getLastTid().
                val xid = (e as? HttpException)?.response()?.headers()?.get("x-tid")
                val httpMsg = (e as? HttpException)?.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    // Caps the error-body read at 8192 bytes. A 300-byte body gives byteCount 300,
                    // while a length of -1 or 20000 gives 8192. A missing body counts as length 0.
                    val contentLength = ((e as HttpException).response()?.errorBody()?.contentLength() ?: 0L)
                    // contentLength() is -1 when the length is unknown
                    val byteCount = if (contentLength < 0) 8192L else minOf(8192L, contentLength)
                    source.read(buffer, byteCount)
                    buffer.readUtf8()
                }

                // ApiException.from classifies the throwable, and toResponse builds the BaseModel
                // whose code and msg are logged and returned from the block.
                val apiException = ApiException.from(e)
                val errorResponse = apiException.toResponse<ServerSettleRecordModel>()
                // The two maps differ only in e.code, which is the HTTP status for HttpException
                // and an empty string otherwise. Phase 0 is the offline check, 1 a thrown error,
                // and 2 a non-zero business code.
                LogUtils.writeLog(
                    "apiError",
                    if (e is HttpException) {
                        mapOf(
                            "phase" to 1,
                            "exception" to e.javaClass.simpleName,
                            "e.code" to e.code(),
                            "code" to errorResponse.code,
                            "msg" to errorResponse.msg,
                            "httpMsg" to httpMsg,
                            "type" to apiException.type.name,
                            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                            "xid" to (xid ?: TidInterceptor.getLastTid()),
                            "stackTrace" to stackTrace,
                        )
                    } else {
                        mapOf(
                            "phase" to 1,
                            "exception" to e.javaClass.simpleName,
                            "e.code" to "",
                            "code" to errorResponse.code,
                            "msg" to errorResponse.msg,
                            "httpMsg" to httpMsg,
                            "type" to apiException.type.name,
                            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                            "xid" to (xid ?: TidInterceptor.getLastTid()),
                            "stackTrace" to stackTrace,
                        )
                    },
                    force = true
                )

                return@withContext errorResponse
            }
            // A successful HTTP call can still carry a non-zero business code, which is logged
            // here and then turned into an error below.
            if (response.code != 0) {
                LogUtils.writeLog(
                    "apiError",
                    mapOf(
                        "phase" to 2,
                        "code" to response.code,
                        "msg" to response.msg,
                        "reason" to response.reason,
                        "data" to (response.data),
                        "xid" to (response.xid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to stackTrace,
                    ),
                    force = true
                )
            }
            response
        }
        return if (result.code == 0) {
            val fetched = result.data?.items
            val itemsCount = fetched?.size ?: 0
            // A null items list counts as zero items and is returned as an empty page.
            loadedCount += itemsCount
            val items = fetched ?: emptyList()
            val total = result.data?.total ?: 0
            // With pageSize 20 and total 45, loads of 20, 20 and 5 bring loadedCount to 45 on page
            // 3, so nextKey is null. A missing total is 0, which ends paging after the first page.
            val nextKey = if (loadedCount >= total) {
                null
            } else {
                page + 1
            }
            LoadResult.Page(
                data = items,
                prevKey = if (page == 1) {
                    null
                } else {
                    page - 1
                },
                nextKey = nextKey
            )
        } else {
            // Any non-zero code becomes a generic CommonApiException, and the original code and
            // message reach only the logs.
            LoadResult.Error(CommonApiException())
        }
    }

}
