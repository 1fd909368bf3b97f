/*
 * Wraps the shift-settlement backend for shift, settlement, tips and attendance screens. Most
 * suspend calls build a parameter map, run the api call on Dispatchers.IO and turn the response
 * code into a Result; queryCurrentShift and startChangeSchedule map codes 28002 and 28004 to their
 * own shift exceptions. The two paging queries return Pager flows whose factory builds a fresh
 * paging source each time Paging needs one. attendancePunchInOrOut returns a BaseModel instead: it
 * rejects offline calls before the request, converts thrown failures into a response model, logs
 * every failure with the caller's stack trace, and may invalidate the token held by TokenManager
 * on a 401.
 */
package com.fensaren.data.change_schedule.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import app.shiftsettlement.api.ShiftSettlementApi
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.change_schedule.model.AttendanceResultModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import java.net.HttpURLConnection
import kotlin.math.min
import okio.Buffer
import retrofit2.HttpException
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.fensaren.data.change_schedule.data_source.SettlementHistoryListPagingSource
import com.fensaren.data.change_schedule.data_source.ShiftTipsListPagingSource
import com.fensaren.data.change_schedule.exception.ChangeScheduleHadCurrentShiftException
import com.fensaren.data.change_schedule.exception.ChangeScheduleShiftFeatureIsCloseException
import com.fensaren.data.change_schedule.model.CurrentShiftInfoModel
import com.fensaren.data.change_schedule.model.RecordsModel
import com.fensaren.data.change_schedule.model.SettleItem
import com.fensaren.data.change_schedule.model.SettlementListModel
import com.fensaren.data.change_schedule.model.ShiftInfoModel
import com.fensaren.data.change_schedule.model.ShiftSettlementModel
import com.fensaren.data.change_schedule.model.StartShiftResultModel
import com.fensaren.data.change_schedule.model.TransactionSettleUpdateModel
import com.fensaren.data.change_schedule.model.UnSettledTransactionListModel
import com.fensaren.data.change_schedule.model.UnSettledTransactionModel
import com.fensaren.project_common.net.CommonApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import v4.ShopDao
import kotlin.coroutines.cancellation.CancellationException

/**
 * Shifts, settlements, tips and attendance. The calls live in extension functions beside this
 * class; each reaches the backend through api.
 */
class ChangeScheduleRepository(
    val api: ShiftSettlementApi,
    private val autoBatchSettlementDao: ShopDao
) {

    /**
     * 获取当前shift信息
     * */
    suspend fun getCurrentShiftInfo(shopId: String): Result<CurrentShiftInfoModel> {
        // Only code 0 with non-null data succeeds. Any other code, or code 0 with null data,
        // becomes a plain CommonApiException, so the server message is not passed on.
        val model = withContext(Dispatchers.IO) {
            api.queryOngoingShiftToEnterTips(mapOf("shop_id" to shopId))
        }
        return if (model.code == 0 && model.data != null) {
            Result.success(model.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * 未结算交易分页查询
     * */
    fun queryUnSettledTransactionPages(
        queryParams: Map<String, Any>
    ): Flow<PagingData<UnSettledTransactionModel>> {
        // The same 20 goes to PagingConfig and to the paging source, so the page size the source
        // requests matches what Pager expects.
        val pageSize = 20
        // The factory copies queryParams each time Paging creates a source, so a source that
        // changes its own map does not touch the caller's map or later sources.
        return Pager(
            config = PagingConfig(pageSize = pageSize),
            pagingSourceFactory = {
                SettlementHistoryListPagingSource(
                    api,
                    queryParams.toMutableMap(),
                    pageSize
                )
            }
        ).flow
    }


    /**
     * 结算详情查询
     * */
    suspend fun getShiftSettlementDetail(
        shopId: String,
        shiftSettlementId: String = "",
        isQueryForPending: Boolean = true,
        isShowReportNumber: Boolean = false
    ): Result<ShiftSettlementModel> {
        // The pending and report-number flags are always sent. An empty shiftSettlementId, the
        // default, leaves the shift_settlement_id key out entirely.
        val params = mutableMapOf<String, Any>()
        params["is_query_for_pending"] = isQueryForPending
        params["shop_id"] = shopId
        params["is_show_report_number"] = isShowReportNumber
        if (shiftSettlementId.isNotEmpty()) {
            params["shift_settlement_id"] = shiftSettlementId
        }

        val model = withContext(Dispatchers.IO) {
            api.querySettlementDetail(params)
        }
        return if (model.code == 0 && model.data != null) {
            Result.success(model.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Tips列表查询
     * */
    fun queryShiftTipsPages(
        queryParams: MutableMap<String, Any?>,
        onResult: ((Int, Int) -> Unit)
    ): Flow<PagingData<RecordsModel>> {
        val pageSize = 20
        // Unlike the unsettled query, the caller's mutable map and onResult go to every source as
        // they are, so changes the caller makes to queryParams reach the next source Paging
        // creates.
        return Pager(
            config = PagingConfig(pageSize = pageSize),
            pagingSourceFactory = {
                ShiftTipsListPagingSource(
                    api,
                    queryParams,
                    pageSize,
                    onResult
                )
            }
        ).flow
    }

    /**
     * 查询当前shift
     * */
    suspend fun queryCurrentShift(
        shopId: String,
        is_query_all_user_shift: Boolean = false
    ): Result<ShiftInfoModel> {
        val params: Map<String, Any> = mapOf(
            "shop_id" to shopId,
            "is_query_all_user_shift" to is_query_all_user_shift
        )
        val model = withContext(Dispatchers.IO) {
            api.queryOngoingShift(params)
        }
        // The codes 28002 and 28004 become typed exceptions so callers can tell an ongoing shift
        // or a closed feature apart from other errors. Every other non-zero code is a generic
        // failure.
        return when (model.code) {
            0 -> Result.success(model.data!!)
            28002 -> Result.failure(ChangeScheduleHadCurrentShiftException())
            28004 -> Result.failure(ChangeScheduleShiftFeatureIsCloseException())
            else -> Result.failure(CommonApiException())
        }
    }


    /**
     * 未结算交易列表查询
     * */
    suspend fun queryUnSettledTransactionList(
        shopId: String,
        startTime: Long,
        endTime: Long,
        deviceId: String?,
        isLimitDevice: Boolean?,
    ): Result<UnSettledTransactionListModel> {
        // Times of 0 or below and null device values are left out of the map. For example,
        // startTime = 0 with endTime = 1700 sends only end_time.
        val params: Map<String, Any> = mutableMapOf<String, Any>().apply {
            put("shop_id", shopId)
            if (startTime > 0) put("start_time", startTime)
            if (endTime > 0) put("end_time", endTime)
            deviceId?.let { put("device_id", it) }
            isLimitDevice?.let { put("is_limit_device", it) }
        }
        val model = withContext(Dispatchers.IO) {
            api.listUnsettledTransactions(params)
        }
        return if (model.code == 0) {
            Result.success(model.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     *  开始换班
     * */
    suspend fun startChangeSchedule(
        shopId: String,
        startCash: Long,
        isPunchIn: Boolean = false,
        punchIn: Map<String, Any> = emptyMap()
    ): Result<StartShiftResultModel> {
        // The punch-in fields are added only when isPunchIn is true. Otherwise punchIn is not
        // sent, even when it is non-empty.
        var params: MutableMap<String, Any> = mutableMapOf<String, Any>().apply {
            put("start_cash", startCash)
            put("shop_id", shopId)
        }
        if (isPunchIn) {
            params["is_punch_in"] = true
            params["punch_in"] = punchIn
        }
        val model = withContext(Dispatchers.IO) {
            api.startShift(params)
        }

        return when (model.code) {
            0 -> Result.success(model.data!!)
            // Unlike queryCurrentShift, the 28002 case here passes the server message into the
            // exception.
            28002 -> Result.failure(ChangeScheduleHadCurrentShiftException(model.msg))
            28004 -> Result.failure(ChangeScheduleShiftFeatureIsCloseException())
            else -> Result.failure(CommonApiException())
        }
    }

    /**
     * 更新交易结算状态
     * */
    suspend fun updateDeJaVooTransactionSettle(
        shopId: String,
        deviceIdList: Array<String>,
        isCompelSettled: Boolean
    ): Result<List<SettleItem?>?> {
        val params = mapOf(
            "shop_id" to shopId,
            "device_id_list" to deviceIdList,
            "is_compel_settled" to isCompelSettled
        )
        val model = withContext(Dispatchers.IO) {
            api.updateIposSpinPays(params)
        }
        // A success can carry null when data or its items are missing. A failure keeps the server
        // message.
        return if (model.code == 0) {
            Result.success(model.data?.items)
        } else {
            Result.failure(CommonApiException(model.msg))
        }
    }


    /**
     * 入tips接口，cash / non_cash 以外的支付方式按第三方支付提交
     * */
    suspend fun updateEnterTips(
        shopId: String,
        tips: List<MutableMap<String, Any?>>
    ): Result<Boolean> {
        // params holds the same list objects as tips, so the payment-method rewrite below, done
        // before the call, is what gets sent.
        val params: Map<String, Any> = mapOf(
            "tips" to tips,
            "shop_id" to shopId
        )
        tips.forEach {
            // This changes each caller-owned map in place. cash and non_cash stay as they are. Any
            // other value, such as "card", becomes third_party_payment with sub_payment_method
            // "card". A missing or non-String value also takes the third-party branch.
            val payType = (it["payment_method"] as? String) ?: ""
            if (payType == "cash" || payType == "non_cash") {
                it["payment_method"] = payType
            } else {
                it["payment_method"] = "third_party_payment"
                it["sub_payment_method"] = payType
            }
        }
        val model = withContext(Dispatchers.IO) {
            api.updateEnterTips(params)
        }
        return if (model.code == 0) {
            Result.success(true)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * 更新销售交易结算状态
     * */
    suspend fun updateTransactionSettleForSale(
        shopId: String,
        transactionSettleUpdateModelList: List<TransactionSettleUpdateModel>
    ): Result<Boolean> {
        // Success is reported as true. Any non-zero code becomes a generic CommonApiException
        // without the server message.
        val params: Map<String, Any> = mapOf<String, Any>(
            "shop_id" to shopId,
            "items" to transactionSettleUpdateModelList
        )
        val model = withContext(Dispatchers.IO) {
            api.updatePaxSale(params)
        }
        return if (model.code == 0) {
            Result.success(true)
        } else {
            Result.failure(CommonApiException())
        }
    }

}

/**
 * Punches in or out through the endpoint chosen by isClockIn and never throws, except on
 * cancellation. Callers must check the returned code, because offline, HTTP and parsing failures
 * all come back as a BaseModel built by ApiException.
 */
suspend fun ChangeScheduleRepository.attendancePunchInOrOut(
    isClockIn: Boolean,
    params: Map<String, Any?>
): BaseModel<AttendanceResultModel> {
    // The stack is captured before the call, so every log entry shows who called this rather than
    // where the failure was handled.
    val stackTrace = Throwable().stackTraceToString()
    return runCatching {
        //无网络直接抛异常
        if (NetworkUtils.isConnected().not()) {
            LogUtils.writeLog("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), force = true)
            // Offline is thrown as an UnknownHostException so it takes the same conversion
            // path as other failures. It is no HttpException, so token handling is skipped.
            throw UnknownHostException("Network disconnect")
        }
        val api = this.api
        // Both endpoints receive the same params map. Only the choice of call depends on
        // isClockIn.
        if (isClockIn) {
            api.punchIn(params as Map<String, Any>)
        } else {
            api.punchOut(params as Map<String, Any>)
        }
    }.onSuccess {
        // A response that arrives with a non-zero code is logged as phase 2 and returned
        // unchanged. xid falls back to the last tid recorded by TidInterceptor.
        if (it.code != 0) LogUtils.writeLog("apiError", mapOf("phase" to 2, "code" to it.code, "msg" to it.msg, "reason" to it.reason, "data" to it.data, "xid" to (it.xid ?: TidInterceptor.getLastTid()), "stackTrace" to stackTrace), force = true)
    }.getOrElse { throwable ->
        if (throwable is CancellationException) throw throwable
        // Only an HttpException carries a response, so token handling, the x-tid header and the
        // error body are read only in that case. Other failures log null for both headerXid and
        // bodyMsg.
        val isHttpException = throwable is HttpException
        val (headerXid, bodyMsg) = if (throwable is HttpException) {
            if (throwable.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // Outside the grace period every 401 invalidates the token. Inside it, only a
                // 401 whose request carried the current token does, and only when no PIN login is
                // running.
                if (TokenManager.isRecentlyRefreshed()) {
                    //PIN登录进行中收到旧的401，忽略
                    if(TokenManager.isRefreshRequested())
                        LogUtils.writeLog("Exception", mapOf("msg" to "PIN\u767b\u5f55\u8fdb\u884c\u4e2d\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565", "stackTrack" to stackTrace))
                    //宽限期内
                    else{
                        //请求携带的token不是当前token，即为旧请求的401
                        val authHeader = throwable.response()?.raw()?.request?.header("Authorization")
                        // The Bearer prefix is stripped before comparing. A request with no
                        // Authorization header gives null, which never equals a non-null current
                        // token, so that 401 is logged and ignored.
                        if(authHeader?.removePrefix("Bearer ") != TokenManager.getCurrentToken())
                            LogUtils.writeLog("Exception", mapOf("msg" to "\u5bbd\u9650\u671f\u5185\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565", "stackTrack" to stackTrace))
                        else
                            TokenManager.invalidateToken()
                    }
                }else
                    TokenManager.invalidateToken()
            }
            val headerXid = throwable.response()?.headers()?.get("x-tid")
            //最多读取8KB的错误响应体
            val bodyMsg = throwable.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // An unknown length (-1) reads up to 8192 bytes, a length of 300 reads 300, and a
                // length of 20000 reads 8192. One read may return fewer bytes than maxRead. use
                // closes the source afterwards.
                val contentLength = throwable.response()?.errorBody()?.contentLength() ?: 0L
                val maxRead = if (contentLength < 0) 8 * 1024L else min(contentLength, 8 * 1024L)
                source.read(buffer, maxRead)
                buffer.readUtf8()
            }
            Pair(headerXid, bodyMsg)
        } else {
            Pair(null, null)
        }
        // Every failure that is not a cancellation, including the offline UnknownHostException,
        // becomes a BaseModel here, so the caller gets a code instead of an exception.
        val exception = ApiException.from(throwable)
        val model = exception.toResponse<AttendanceResultModel>()
        // Phase 0 marks offline, phase 1 marks thrown failures and phase 2 marks non-zero codes.
        // An offline call therefore logs both phase 0 and phase 1.
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to throwable::class.java.simpleName,
                "e.code" to if (isHttpException) (throwable as HttpException).code() else "",
                "code" to model.code,
                "msg" to model.msg,
                "httpMsg" to bodyMsg,
                "type" to exception.type.name,
                "cause" to (throwable.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (headerXid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        model
    }
}
