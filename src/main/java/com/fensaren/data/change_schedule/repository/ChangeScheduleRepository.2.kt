package com.fensaren.data.change_schedule.repository

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import app.galneza.api.GalneZaApi
import com.fensaren.data.change_schedule.data_source.SettlementHistoryListPagingSource
import com.fensaren.data.change_schedule.data_source.ShiftTipsListPagingSource
import com.fensaren.data.change_schedule.exception.ChangeScheduleHadCurrentShiftException
import com.fensaren.data.change_schedule.exception.ChangeScheduleShiftFeatureIsCloseException
import com.fensaren.data.change_schedule.model.CurrentShiftInfoModel
import com.fensaren.data.change_schedule.model.RecordsModel
import com.fensaren.data.change_schedule.model.SettleItem
import com.fensaren.data.change_schedule.model.SettlementListModel
import com.fensaren.data.change_schedule.model.ShiftInfoModel
import com.fensaren.data.change_schedule.model.GalneZaModel
import com.fensaren.data.change_schedule.model.StartShiftResultModel
import com.fensaren.data.change_schedule.model.TransactionSettleUpdateModel
import com.fensaren.data.change_schedule.model.UnSettledTransactionListModel
import com.fensaren.data.change_schedule.model.UnSettledTransactionModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.CommonApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import v4.ShopDao

class ChangeScheduleRepository(
    private val changeScheduleApi: GalneZaApi,
    private val autoBatchSettlementDao: ShopDao
) {

    /**
     * 获取当前shift信息
     * */
    suspend fun getCurrentShiftInfo(shopId: String): Result<CurrentShiftInfoModel> {
        // The network call runs on the IO dispatcher, so the caller may suspend from the main
        // thread.
        val model = withContext(Dispatchers.IO) {
            changeScheduleApi.getCurrentShiftInfo(shopId)
        }
        // Success needs both code 0 and a non-null data. Code 0 with no data is still reported as
        // a failure.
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
        // This one value feeds both PagingConfig and the paging source, so requested and loaded
        // page sizes match.
        val pageSize = 20
        // Paging calls the factory for a fresh source on each invalidation. The factory must
        // therefore build a new instance each time and never reuse one.
        return Pager(
            config = PagingConfig(pageSize = pageSize),
            pagingSourceFactory = {
                SettlementHistoryListPagingSource(
                    changeScheduleApi,
                    queryParams,
                    pageSize
                )
            }
        ).flow
    }


    /**
     * 结算详情查询
     * */
    suspend fun getGalneZaDetail(
        shopId: String,
        galneZaId: String = "",
        isQueryForPending: Boolean = true,
        isShowReportNumber: Boolean = false
    ): Result<GalneZaModel> {
        val params = mutableMapOf<String, Any>()
        params["is_query_for_pending"] = isQueryForPending
        params["shop_id"] = shopId
        params["is_show_report_number"] = isShowReportNumber
        // An empty id leaves the key out of the request entirely rather than sending "".
        if (galneZaId.isNotEmpty()) {
            params["shift_settlement_id"] = galneZaId
        }

        val model = withContext(Dispatchers.IO) {
            changeScheduleApi.getGalneZaDetail(params)
        }
        return if (model.code == 0) {
            Result.success(model.data)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Tips列表查询
     * */
    fun queryShiftTipsPages(
        queryParams: Map<String, Any>,
        onResult: ((Int, Int) -> Unit)
    ): Flow<PagingData<RecordsModel>> {
        val pageSize = 20
        return Pager(
            config = PagingConfig(pageSize = pageSize),
            pagingSourceFactory = {
                ShiftTipsListPagingSource(
                    changeScheduleApi,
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
            changeScheduleApi.queryCurrentShift(params)
        }
        // Codes 28002 and 28004 map to their own exception types so callers can tell them apart
        // from a generic failure. Every other nonzero code becomes CommonApiException.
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
        val params: Map<String, Any> = mutableMapOf<String, Any>().apply {
            put("shop_id", shopId)
            // Times of zero or below leave the key out, so an unbounded range is sent as no
            // start_time or end_time. Null deviceId or isLimitDevice is left out the same way.
            if (startTime > 0) put("start_time", startTime)
            if (endTime > 0) put("end_time", endTime)
            deviceId?.let { put("device_id", it) }
            isLimitDevice?.let { put("is_limit_device", it) }
        }
        val model = withContext(Dispatchers.IO) {
            changeScheduleApi.queryUnSettledTransactionList(params)
        }
        return if (model.code == 0) {
            Result.success(model.data)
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
        var params: MutableMap<String, Any> = mutableMapOf<String, Any>().apply {
            put("start_cash", startCash)
            put("shop_id", shopId)
        }
        // The punch-in keys are sent only when isPunchIn is true. Otherwise the punchIn map is
        // ignored.
        if (isPunchIn) {
            params["is_punch_in"] = true
            params["punch_in"] = punchIn
        }
        val model = withContext(Dispatchers.IO) {
            changeScheduleApi.startChangeSchedule(params)
        }

        // Uses the same code mapping as queryCurrentShift, so both calls report 28002 and 28004
        // the same way.
        return when (model.code) {
            0 -> Result.success(model.data)
            28002 -> Result.failure(ChangeScheduleHadCurrentShiftException())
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
    ): Result<List<SettleItem>?> {
        val params = mapOf(
            "shop_id" to shopId,
            "device_id_list" to deviceIdList,
            "is_compel_settled" to isCompelSettled
        )
        val model = withContext(Dispatchers.IO) {
            changeScheduleApi.updateDeJaVooTransactionSettle(params)
        }
        return if (model.code == 0) {
            // Success can hold null when the response has no data, so callers must handle a null
            // list.
            Result.success(model.data?.items)
        } else {
            // Unlike the other calls, this failure carries the server's msg.
            Result.failure(CommonApiException(model.msg))
        }
    }


    /**
     * 入tips接口，cash / non_cash 以外的支付方式按第三方支付提交
     * */
    suspend fun updateEnterTips(
        shopId: String,
        tips: List<MutableMap<String, Any>>
    ): Result<Boolean> {
        val params: Map<String, Any> = mapOf(
            "tips" to tips,
            "shop_id" to shopId
        )
        // The caller's tip maps are rewritten in place. The request still sees the change because
        // params holds this same list. Any method other than cash or non_cash, including a missing
        // one, is sent as third_party_payment with the original value in sub_payment_method. For
        // example, "card" becomes payment_method "third_party_payment" with sub_payment_method
        // "card", and a missing method gives a sub_payment_method of "".
        tips.forEach {
            val payType = (it["payment_method"] as? String) ?: ""
            if (payType == "cash" || payType == "non_cash") {
                it["payment_method"] = payType
            } else {
                it["payment_method"] = "third_party_payment"
                it["sub_payment_method"] = payType
            }
        }
        val model = withContext(Dispatchers.IO) {
            changeScheduleApi.updateEnterTips(params)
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
        items: List<TransactionSettleUpdateModel>
    ): Result<Boolean> {
        val params: Map<String, Any> = mapOf<String, Any>(
            "shop_id" to shopId,
            "items" to items
        )
        val model = withContext(Dispatchers.IO) {
            changeScheduleApi.updateTransactionSettleForSale(params)
        }
        return if (model.code == 0) {
            Result.success(true)
        } else {
            Result.failure(CommonApiException())
        }
    }

}
