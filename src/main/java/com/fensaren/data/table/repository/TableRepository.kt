/*
 * Wraps TableApi for tables and table codes. Most suspend methods build a request map and run the
 * call on Dispatchers.IO with a fresh stack trace. Each then maps the returned BaseModel to a
 * Result with toResult or toUnitResult. getTablePagingFlow instead hands its map to a Paging
 * source. changeTable and updateTableCodeStatus call tableApi directly: they turn any thrown error
 * into a code -1 model and rethrow cancellation. No state is held besides the api.
 */
package com.fensaren.data.table.repository

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.fensaren.data.table.data_source.TableListPagingSource
import com.fensaren.data.table.model.ChangeTableResultModel
import com.fensaren.data.table.model.DishRefundResultModel
import com.fensaren.data.table.model.GenerateTableCodeModel
import com.fensaren.data.table.model.PhoneTableDetailModel
import com.fensaren.data.table.model.TableCodeModel
import com.fensaren.data.table.model.TableFilterGroupListItemModel
import com.fensaren.data.table.model.TableListItemModel
import com.fensaren.data.table.model.TableListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.CommonApiException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import tableapi.TableApi

/**
 * Tables and their codes. Each call goes through the matching *WithErrorHandling function, which
 * never throws, and turns its BaseModel into a Result: code 0 is success, anything else a
 * CommonApiException.
 */
class TableRepository(val tableApi: TableApi) {

    /**
     * Returns the same instance as tableApi, under a second name.
     */
    val api: TableApi get() = tableApi

    /**
     * Each method calls this inside its withContext block, so the trace is built on the IO thread
     * running that block.
     */
    private fun stackTrace() = Throwable().stackTraceToString()

    /**
     * Success needs both code 0 and non-null data. Code 0 with null data fails with
     * CommonApiException(msg), just as code 5 does.
     */
    private fun <T> BaseModel<T>.toResult(): Result<T> =
        if (code == 0 && data != null) Result.success(data!!) else Result.failure(CommonApiException(msg))

    /**
     * Checks only the code, so code 0 with null data succeeds as Result.success(null).
     */
    private fun BaseModel<Any>.toUnitResult(): Result<Any?> =
        if (code == 0) Result.success(data) else Result.failure(CommonApiException(msg))

    /**
     * Each new source receives this same queryParams map instance, and filterTableId stays fixed
     * for the flow's lifetime.
     */
    fun getTablePagingFlow(
        queryParams: MutableMap<String, Any>,
        filterTableId: String?
    ): Flow<PagingData<TableListItemModel>> {
        // Used for both PagingConfig and the source so the two agree. PagingConfig's default
        // initial load is three pages, which is 150 items.
        val pageSize = 50
        // Paging asks the factory for a fresh source on each invalidation.
        return Pager(
            config = PagingConfig(pageSize = pageSize),
            pagingSourceFactory = { TableListPagingSource(tableApi, queryParams, pageSize, filterTableId) }
        ).flow
    }

    suspend fun getTableList(shopId: String, tableIds: List<String>): Result<TableListModel> {
        val params = mapOf("shop_id" to shopId, "table_ids" to tableIds)
        // Goes through toResult, so a code-0 reply without data is a failure.
        return withContext(Dispatchers.IO) { tableListApiCall(stackTrace(), params) }.toResult()
    }

    suspend fun getTableFilterGroupList(shopId: String): Result<List<TableFilterGroupListItemModel>?> {
        val result = withContext(Dispatchers.IO) { tableFilterGroupListApiCall(stackTrace(), shopId) }
        // Unlike toResult, code 0 succeeds even when data is null: a reply with code 0 and null
        // data gives Result.success(null). Null items likewise pass through as null.
        return if (result.code == 0) Result.success(result.data?.items) else Result.failure(CommonApiException(result.msg))
    }

    suspend fun closeTable(shopId: String, tableId: String): Result<Any?> {
        val params = mapOf("shop_id" to shopId, "table_id" to tableId)
        // this@TableRepository is needed because inside the withContext block plain this is the
        // CoroutineScope.
        return withContext(Dispatchers.IO) { closeTableCall(stackTrace(), this@TableRepository, params) }.toUnitResult()
    }

    suspend fun changeTable(shopId: String, orderId: String, targetTableId: String): Result<ChangeTableResultModel> {
        val params = mapOf("shop_id" to shopId, "order_id" to orderId, "target_table_id" to targetTableId)
        // Any other error becomes a BaseModel with code -1 and the error's message, which toResult
        // turns into a failure. Cancellation is rethrown so the coroutine still stops.
        return withContext(Dispatchers.IO) { runCatching { tableApi.changeTable(params) }.getOrElse { if (it is CancellationException) throw it; BaseModel(code = -1, msg = it.message) } }.toResult()
    }

    /**
     * orderId is passed before shopId, in the same order this method takes them.
     */
    suspend fun getPhoneTableDetail(orderId: String, shopId: String): Result<PhoneTableDetailModel> =
        withContext(Dispatchers.IO) { getTableDetailWithErrorHandler(stackTrace(), orderId, shopId) }.toResult()

    /**
     * Returns one dish of a sub-order; reasonType is sent as the reason and reason as the free text.
     */
    suspend fun refundDish(
        shopId: String,
        subOrderId: String,
        dishId: String,
        reasonType: Int,
        pinCode: String,
        reason: String
    ): Result<DishRefundResultModel> = withContext(Dispatchers.IO) {
        // The literal 1 is the fifth argument in every call. reasonType goes in as its decimal
        // string, so 3 becomes "3".
        returnDishesWithErrorHandling(stackTrace(), shopId, subOrderId, dishId, 1, reason, reasonType.toString(), pinCode)
    }.toResult()

    /**
     * Only table_id is sent; no shop id is part of this request.
     */
    suspend fun getTableCode(tableId: String): Result<TableCodeModel> =
        withContext(Dispatchers.IO) { queryTableCodeWithErrorHandling(stackTrace(), mapOf("table_id" to tableId)) }.toResult()

    suspend fun generateTableCode(shopId: String, type: String, codeNum: Int, tableId: String): Result<GenerateTableCodeModel> {
        // The single tableId is wrapped in a one-element list. For example, codeNum 2 for "t1"
        // sends code_num 2 and table_ids ["t1"].
        val params = mapOf("shop_id" to shopId, "type" to type, "code_num" to codeNum, "table_ids" to listOf(tableId))
        return withContext(Dispatchers.IO) { generateTableCodeWithErrorHandler(stackTrace(), params) }.toResult()
    }

    suspend fun clearTemporaryCode(shopId: String, tableId: String): Result<Any?> {
        val params = mapOf("shop_id" to shopId, "table_id" to tableId)
        // Only the code decides success, so a code-0 reply with null data still succeeds.
        return withContext(Dispatchers.IO) { clearTemporaryCodeWithErrorHandling(stackTrace(), params) }.toUnitResult()
    }

    suspend fun queryTableCodeMap(code: String, lang: String, shopId: String): Result<Map<String, Any>> {
        val params = mapOf("code" to code, "lang" to lang, "shop_id" to shopId)
        // toResult makes a code-0 reply without a map a failure.
        return withContext(Dispatchers.IO) { queryTemporaryCodePrintContentCall(stackTrace(), this@TableRepository, params) }.toResult()
    }

    suspend fun updateTableCodeStatus(shopId: String, code: String): Result<Any?> {
        val params = mapOf("shop_id" to shopId, "code" to code)
        return withContext(Dispatchers.IO) {
            // Catches errors the same way as changeTable, but toUnitResult ignores data. The
            // failure message is the exception's message, which may be null.
            runCatching { tableApi.updateTableCodeStatus(params) }.getOrElse { if (it is CancellationException) throw it; BaseModel(code = -1, msg = it.message) }
        }.toUnitResult()
    }
}
