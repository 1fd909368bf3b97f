/*
 * Wraps the report server calls and one local preference used by the report screens. Each suspend
 * network method creates a fresh request tag, runs the ReportApi call on the IO dispatcher and
 * maps the response to a Kotlin Result. Code 0 means success, and fetch methods also require
 * non-null data. Any other outcome becomes a CommonApiException failure, apart from the e-mail
 * limit code in sendReportEmail. The only state shared across calls is the AppCache entry for the
 * last print types; the paging method builds a new pager on each call.
 */
package com.fensaren.data.report.repository

import android.content.Context
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import api.ReportApi
import com.fensaren.data.report.data_source.AttendanceReportListPagingSource
import com.fensaren.data.report.exception.ReportSendEmailLimitSameTimeException
import com.fensaren.data.report.model.AttendanceListItemModel
import com.fensaren.data.report.model.InStoreCompletedOrderSummary
import com.fensaren.data.report.model.InStoreOngoingSummary
import com.fensaren.data.report.model.InStoreOrderDetailModel
import com.fensaren.data.report.model.MultiEmailSendSettingModel
import com.fensaren.data.report.model.OnlineCompletedOrderSummary
import com.fensaren.data.report.model.OnlineOngoingSummary
import com.fensaren.data.report.model.ReportPrintDataModel
import com.fensaren.data.report.model.ReportPushConfigModel
import com.fensaren.data.report.model.ShopReportSettingModel
import com.fensaren.project_common.cache.AppCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.CommonApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import request.RequestTag

/**
 * context is used only for AppCache access, and reportApi is internal, so code elsewhere in the
 * module can reach it.
 */
class ReportRepository(
    private val context: Context,
    internal val reportApi: ReportApi,
) {

    /**
     * A response with code 0 but null data counts as a failure, like a nonzero code. The failure
     * carries no server code or message because the exception is built without arguments.
     */
    suspend fun getShopReportSetting(shopIdList: List<String>?): Result<ShopReportSettingModel> {
        val requestTag = RequestTag.create()
        // withContext moves the API call onto the IO pool, and the caller resumes on its own
        // dispatcher afterwards.
        val model = withContext(Dispatchers.IO) { reportApi.getShopReportSetting(requestTag, shopIdList) }
        val data = model.data
        return if (model.code == 0 && data != null) {
            Result.success(data)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun getMultiEmailSendSetting(shopId: String?): Result<MultiEmailSendSettingModel> {
        val requestTag = RequestTag.create()
        val model = withContext(Dispatchers.IO) { reportApi.getMultiEmailSendSetting(requestTag, shopId) }
        val data = model.data
        return if (model.code == 0 && data != null) {
            Result.success(data)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * shopId and reportTypes go into the map even when null, so the request may hold null entries.
     * start and end are passed through without any unit conversion.
     */
    suspend fun getReportPrintDataByTypes(shopId: String?, start: Long, end: Long, reportTypes: List<String>?): Result<ReportPrintDataModel> {
        val params = mapOf(
            "shop_id" to shopId,
            "start_time" to start,
            "end_time" to end,
            "report_types" to reportTypes
        )
        val requestTag = RequestTag.create()
        val model = withContext(Dispatchers.IO) { reportApi.getReportPrintDataByTypes(requestTag, params) }
        val data = model.data
        return if (model.code == 0 && data != null) {
            Result.success(data)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * supplierId picks the report dimension. A non-blank value such as "S1" sends supplier_id with
     * "supplier" and leaves out shop_id. A blank value such as "" or "  " sends shop_id with
     * "shop" and leaves out supplier_id.
     */
    suspend fun sendReportEmail(shopId: String?, supplierId: String, email: String?, start: Long, end: Long): Result<Unit?> {
        val params = mutableMapOf<String, Any?>(
            "email" to email,
            "start_time" to start,
            "end_time" to end
        )
        if (supplierId.isNotBlank()) {
            params["supplier_id"] = supplierId
            params["report_dimension"] = "supplier"
        } else {
            params["shop_id"] = shopId
            params["report_dimension"] = "shop"
        }
        val requestTag = RequestTag.create()
        // Only the response code is read; any payload is ignored.
        val model: BaseModel<*> = withContext(Dispatchers.IO) { reportApi.sendReportEmail(requestTag, params) }
        return when (model.code) {
            0 -> Result.success(null)
            // the server refuses a second report e-mail while one is still being sent
            24001 -> Result.failure(ReportSendEmailLimitSameTimeException())
            else -> Result.failure(CommonApiException())
        }
    }

    /**
     * A null types value is stored as "", so after a save getLastPrintTypes cannot tell null from
     * empty. Neither cache method switches dispatcher, so each runs on the caller's context.
     */
    suspend fun saveLastPrintTypes(types: String?) {
        AppCache.saveString(context, "new_report_last_print_types", types.orEmpty())
    }

    /**
     * Returns "" when nothing has been saved under this key.
     */
    suspend fun getLastPrintTypes(): String {
        return AppCache.getString(context, "new_report_last_print_types", "")
    }

    /**
     * The whole model goes under "config" with "fields" listing only "push_setting". A null
     * settingModel is still sent as a null config entry.
     */
    suspend fun updateReportPushConfig(settingModel: MultiEmailSendSettingModel?): Result<Unit?> {
        val params = mapOf(
            "config" to settingModel,
            "fields" to listOf("push_setting")
        )
        val requestTag = RequestTag.create()
        val model: BaseModel<*> = withContext(Dispatchers.IO) { reportApi.updateReportPushConfig(requestTag, params) }
        return if (model.code == 0) {
            Result.success(null)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * shop_ids is always present, even when null. role_ids and staff_ids are left out when null or
     * empty, so passing emptyList() for roleIds sends no role_ids key at all.
     */
    suspend fun sendAttendanceEmail(email: String, startTime: Long, endTime: Long, shopIds: List<String>?, roleIds: List<String>?, staffIds: List<String>?): Result<Unit?> {
        val params = mutableMapOf<String, Any?>(
            "email" to email,
            "start_time" to startTime,
            "end_time" to endTime,
            "shop_ids" to shopIds
        )
        if (!roleIds.isNullOrEmpty()) {
            params["role_ids"] = roleIds
        }
        if (!staffIds.isNullOrEmpty()) {
            params["staff_ids"] = staffIds
        }
        val requestTag = RequestTag.create()
        val model: BaseModel<*> = withContext(Dispatchers.IO) { reportApi.sendAttendanceEmail(requestTag, params) }
        return if (model.code == 0) {
            Result.success(null)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * The time range and shopIds are passed as separate API arguments rather than a map; the
     * success and failure rules are the same as in the other fetch methods.
     */
    suspend fun getInStoreOrderDetail(startTime: Long, endTime: Long, shopIds: List<String>?): Result<InStoreOrderDetailModel> {
        val requestTag = RequestTag.create()
        val model = withContext(Dispatchers.IO) { reportApi.getInStoreOrderDetail(requestTag, startTime, endTime, shopIds) }
        val data = model.data
        return if (model.code == 0 && data != null) {
            Result.success(data)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Same pattern as the other summary fetches: code 0 with non-null data gives success, and
     * anything else gives a CommonApiException.
     */
    suspend fun onlineCompletedOrderSummary(startTime: Long, endTime: Long, shopIds: List<String>?): Result<OnlineCompletedOrderSummary> {
        val requestTag = RequestTag.create()
        val model = withContext(Dispatchers.IO) { reportApi.onlineCompletedOrderSummary(requestTag, startTime, endTime, shopIds) }
        val data = model.data
        return if (model.code == 0 && data != null) {
            Result.success(data)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun onlineOngoingOrderSummary(startTime: Long, endTime: Long, shopIds: List<String>?): Result<OnlineOngoingSummary> {
        val requestTag = RequestTag.create()
        val model = withContext(Dispatchers.IO) { reportApi.onlineOngoingOrderSummary(requestTag, startTime, endTime, shopIds) }
        val data = model.data
        return if (model.code == 0 && data != null) {
            Result.success(data)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun inStoreCompletedOrderSummary(startTime: Long, endTime: Long, shopIds: List<String>?): Result<InStoreCompletedOrderSummary> {
        val requestTag = RequestTag.create()
        val model = withContext(Dispatchers.IO) { reportApi.inStoreCompletedOrderSummary(requestTag, startTime, endTime, shopIds) }
        val data = model.data
        return if (model.code == 0 && data != null) {
            Result.success(data)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun inStoreOngoingOrderSummary(startTime: Long, endTime: Long, shopIds: List<String>?): Result<InStoreOngoingSummary> {
        val requestTag = RequestTag.create()
        val model = withContext(Dispatchers.IO) { reportApi.inStoreOngoingOrderSummary(requestTag, startTime, endTime, shopIds) }
        val data = model.data
        return if (model.code == 0 && data != null) {
            Result.success(data)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * shopId is forwarded as given, null included.
     */
    suspend fun getReportPushConfig(shopId: String?): Result<ReportPushConfigModel> {
        val requestTag = RequestTag.create()
        val model = withContext(Dispatchers.IO) { reportApi.getReportPushConfig(requestTag, shopId) }
        val data = model.data
        return if (model.code == 0 && data != null) {
            Result.success(data)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Each call builds its own Pager. Every time the pager invokes the factory, for example on
     * refresh, it creates a new source that shares the same queryParams map, so changes the caller
     * makes to that map reach later sources. The 20 passed to the source matches pageSize, so
     * changing one value alone makes them differ.
     */
    fun getAttendanceReportPagingFlow(queryParams: MutableMap<String, Any?>): Flow<PagingData<AttendanceListItemModel>> {
        return Pager(
            config = PagingConfig(
                pageSize = 20
            ),
            pagingSourceFactory = {
                AttendanceReportListPagingSource(reportApi, queryParams, 20)
            }
        ).flow
    }
}
