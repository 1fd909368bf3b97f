package com.fensaren.data.change_schedule.paging

import androidx.paging.PagingSource
import java.net.UnknownHostException
import androidx.paging.PagingState
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.change_schedule.model.DishesStatisticsRequestModel
import com.fensaren.data.change_schedule.model.ShiftSettlementModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import app.shiftsettlement.api.ShiftSettlementApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

/**
 * Paging source whose keys are 1-based page numbers. Each load sends one list request and turns
 * the response code into either a Page or an Error.
 */
class ShiftSettlementListPagingSource : PagingSource<Int, ShiftSettlementModel>() {
  /**
   * Must hold a non-empty shiftId before load runs, otherwise every load returns an Error without
   * making a request.
   */
  internal var requestModel: DishesStatisticsRequestModel? = null
  /**
   * Must be assigned before the first load, because reading an unassigned lateinit property
   * throws.
   */
  internal lateinit var shiftSettlementApi: ShiftSettlementApi
  /**
   * Running total of items received across pages, compared with the server's total to decide when
   * paging ends.
   */
  private var loadedCount = 0

  /**
   * Returning null makes a refresh load with a null key, which load treats as page 1.
   */
  override fun getRefreshKey(state: PagingState<Int, ShiftSettlementModel>): Int? {
    return null
  }

  override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ShiftSettlementModel> {
    val currentRequest = requestModel
    if (currentRequest == null || currentRequest.shiftId.isNullOrEmpty()) {
      return LoadResult.Error(CommonApiException())
    }
    val pageNumber = params.key ?: 1
    val shopId = currentRequest.shopId
    val startAt = currentRequest.startAt
    val endAt = currentRequest.endAt
    val pageSize = currentRequest.pageSize
    val params = mapOf(
      "shop_id" to shopId,
      "start_at" to startAt,
      "end_at" to endAt,
      "page_num" to pageNumber,
      "page_size" to pageSize
    )

    // Captured before switching to the IO dispatcher, so the logged stack shows the caller rather
    // than a worker thread.
    val stackTrace = LogUtils.callStack()
    val response = withContext(Dispatchers.IO) {
      val response = try {
        // Throwing here sends the offline case through the same catch block, logging and error
        // mapping as a failed request.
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
          throw UnknownHostException("Network disconnect")
        }
        shiftSettlementApi.listShiftSettlements(
          params
        )
      } catch (throwable: Throwable) {
        // Cancellation is rethrown so the coroutine actually stops instead of being turned into an
        // error response.
        if (throwable is CancellationException) throw throwable
        var xid: String? = null
        var httpMsg: String? = null
        if (throwable is HttpException) {
          // The token is invalidated on a 401 unless it was refreshed recently and either a
          // refresh is requested or the failed request carried a token other than the current one.
          if (throwable.code() == 401) {
            // A 401 answering a request sent with an outdated token is ignored
            if (TokenManager.isRecentlyRefreshed()) {
              if (TokenManager.isRefreshRequested()) {
                LogUtils.writeLog(
                  "Exception",
                  mapOf(
                    "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                    "stackTrack" to stackTrace
                  )
                )
              } else {
                // The "Bearer " prefix is stripped so the sent token can be compared directly with
                // the stored one.
                val requestToken = throwable.response()?.raw()?.request
                  ?.header("Authorization")?.removePrefix("Bearer ")
                if (requestToken != TokenManager.getCurrentToken()) {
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
          xid = throwable.response()?.headers()?.get("x-tid")
          httpMsg = throwable.response()?.errorBody()?.source()?.use { source ->
            val buffer = Buffer()
            // An unknown content length (-1) falls back to 8192, so at most 8192 bytes are read.
            // For example, a 300-byte body reads 300 bytes.
            val limit = throwable.response()?.errorBody()?.contentLength()?.takeIf { it >= 0L } ?: 8192L
            source.read(buffer, minOf(8192L, limit))
            buffer.readUtf8()
          }
        }
        // The mapped result is returned from withContext in place of a response, so failures reach
        // the same code check as server replies.
        val exception = ApiException.from(throwable)
        val result: BaseModel<BaseListModel<ShiftSettlementModel>> =
          exception.toResponse()
        LogUtils.writeLog(
          "apiError",
          mapOf(
            "phase" to 1,
            "exception" to throwable::class.java.simpleName,
            "e.code" to (if (throwable is HttpException) throwable.code() else ""),
            "code" to result.code,
            "msg" to result.msg,
            "httpMsg" to httpMsg,
            "type" to exception.type.name,
            "cause" to (throwable.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
          ),
          force = true
        )
        return@withContext result
      }
      // Any non-zero code counts as failure and is logged as phase 2 before being returned.
      if (response.code != 0) {
        LogUtils.writeLog(
          "apiError",
          mapOf(
            "phase" to 2,
            "code" to response.code,
            "msg" to response.msg,
            "reason" to response.reason,
            "data" to response.data,
            "xid" to (response.xid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
          ),
          force = true
        )
      }
      response
    }
    return if (response.code == 0) {
      val list = response.data?.items ?: emptyList()
      loadedCount += list.size
      val totalCount = response.data?.total ?: 0
      // With a total of 45 and pages of 20: after page 1 the count is 20 and the next key is 2,
      // after page 2 it is 40 and the next key is 3, and after page 3 it is 45 and the next key is
      // null.
      val nextKey = if (loadedCount >= totalCount) null else pageNumber + 1
      val prevKey = if (pageNumber == 1) null else pageNumber - 1
      LoadResult.Page(list, prevKey, nextKey)
    } else {
      // Any non-zero code, including one built from a caught exception, becomes a generic Error.
      LoadResult.Error(CommonApiException())
    }
  }

}
