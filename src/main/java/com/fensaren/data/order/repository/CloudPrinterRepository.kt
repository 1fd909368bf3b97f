/*
 * Wraps cloud printing calls for a shop and turns their responses into Kotlin Result values. Most
 * methods build a request map or take a shop ID, capture LogUtils.callStack() on the caller's
 * side, run a helper call on Dispatchers.IO and map the returned code. Code 0 means success; in
 * the print methods, 15006 and 27005 become dedicated exceptions and every other code becomes
 * CommonApiException. getCloudIsCloseAutoPrintCheckout makes no network call and reads the cached
 * setting through DataCacheUtil instead.
 */
package com.fensaren.data.order.repository

import app.data.api.PrintApi
import app.cache2.DataCacheUtil
import com.fensaren.data.order.exception.CloudPrinterEmptyException
import com.fensaren.data.order.exception.CloudPrinterOfflineException
import com.fensaren.data.order.model.cloud_print.CloudPrinterListModel
import com.fensaren.project_common.net.CommonApiException
import util.orFalse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.LogUtils

class CloudPrinterRepository
constructor(
    internal val cloudPrinterApi: PrintApi,
) {

    // Succeeds only when code is 0 and data is non-null, so a 0 code with null data still fails
    // with CommonApiException.
    suspend fun getCloudAutoPrintSetting(shopId: String): Result<Map<String, Any?>> {
        // Taken before withContext, so it is recorded on the calling coroutine rather than on an
        // IO worker.
        val callStack = LogUtils.callStack()
        val result =
            withContext(Dispatchers.IO) {
                getCloudAutoPrintSettingWithErrorHandling(callStack, shopId)
            }
        if (result.code == 0 && result.data != null) {
            return Result.success(result.data!!)
        }
        return Result.failure(CommonApiException())
    }

    /** 缓存的云端设置中，结账小票的自动打印是否已关闭 */
    suspend fun getCloudIsCloseAutoPrintCheckout(shopId: String): Boolean {
        val dataCache =
            DataCacheUtil.getCloudAutoPrintSetting(
                this@CloudPrinterRepository,
                shopId = shopId,
            )
        // Any missing level returns false ("not closed"): no cache, no entry named "checkout",
        // print_receipts not a List, or no receipt named "checkout".
        val cloudAutoPrintSetting = dataCache ?: return false
        val receiptAutoPrintSetting =
            cloudAutoPrintSetting.firstOrNull { it["name"] == "checkout" } ?: return false
        val printReceipts =
            receiptAutoPrintSetting["print_receipts"] as?
                List<Map<String, Any?>>
                ?: return false
        val checkoutAutoPrintSetting =
            printReceipts.firstOrNull {
                it["name"] == "checkout"
            } ?: return false
        // Only a stored Boolean false counts as closed; a missing key, null, true or the string
        // "false" all give false.
        return checkoutAutoPrintSetting["is_open"] == false
    }

    suspend fun getCloudPrinterList(shopId: String): Result<CloudPrinterListModel> {
        // Unlike getCloudAutoPrintSetting, the shop ID travels as a "shop_id" map entry.
        val map = mapOf("shop_id" to shopId)
        val callStack = LogUtils.callStack()
        val result =
            withContext(Dispatchers.IO) {
                getCloudPrinterListWithErrorHandling(callStack, map)
            }
        if (result.code == 0 && result.data != null) {
            return Result.success(result.data!!)
        }
        return Result.failure(CommonApiException())
    }

    suspend fun printDeliveryOrder(
        shopId: String,
        orderId: String,
        paperType: List<String>,
    ): Result<Unit?> {
        val map =
            mapOf(
                "shop_id" to shopId,
                "order_id" to orderId,
                "paper_type_list" to paperType,
            )
        val callStack = LogUtils.callStack()
        val result =
            withContext(Dispatchers.IO) {
                printDeliveryOrderErrorHandler(callStack, this@CloudPrinterRepository, map)
            }
        // Example: code 15006 gives CloudPrinterOfflineException, 27005 gives
        // CloudPrinterEmptyException, and 500 gives CommonApiException.
        return when (result.code) {
            0 -> Result.success(null)
            15006 -> {
                Result.failure(CloudPrinterOfflineException())
            }

            27005 -> {
                Result.failure(CloudPrinterEmptyException())
            }

            else -> {
                Result.failure(CommonApiException())
            }
        }
    }

    suspend fun printOrder(
        shopId: String,
        orderId: String? = null,
        subOrderId: String? = null,
        orderLevel: String? = null,
        paperType: String? = null,
        printSpuIds: List<String>? = null, // 可选参数，表示需要打印的 SPU ID 列表
        extendId: String? = null,
    ): Result<Unit?> {
        // Optional fields are added only when present, so printOrder("s1", orderId = "o1",
        // paperType = "p") sends {shop_id=s1, order_id=o1, paper_type_list=[p]}.
        val map: MutableMap<String, Any> = mutableMapOf("shop_id" to shopId)
        if (!orderId.isNullOrBlank()) {
            map["order_id"] = orderId
        }

        if (!subOrderId.isNullOrBlank()) {
            map["sub_order_id"] = subOrderId
        }

        if (!orderLevel.isNullOrBlank()) {
            map["order_level"] = orderLevel
        }

        if (!paperType.isNullOrEmpty()) {
            // The single paper type is wrapped in a one-element list under the same key that
            // printDeliveryOrder fills with a whole list.
            map["paper_type_list"] = listOf(paperType)
        }

        // 只有在 printSpuIds 不为 null 且不为空时，才将其添加到 map 中
        if ((printSpuIds?.isNotEmpty()).orFalse()) {
            map["print_spu_ids"] = printSpuIds!!
        }

        // 补充 extendId 字段
        if (!extendId.isNullOrBlank()) {
            map["extend_id"] = extendId
        }
        val callStack = LogUtils.callStack()
        val result =
            withContext(Dispatchers.IO) {
                printOrderApiCall(callStack, this@CloudPrinterRepository, map)
            }
        // Same code-to-result mapping as printDeliveryOrder: 0 succeeds with null, 15006 and 27005
        // get their own exceptions.
        return when (result.code) {
            0 -> Result.success(null)
            15006 -> {
                Result.failure(CloudPrinterOfflineException())
            }

            27005 -> {
                Result.failure(CloudPrinterEmptyException())
            }

            else -> {
                Result.failure(CommonApiException())
            }
        }
    }

    suspend fun newPrintReport(
        shopId: String,
        startTime: Long,
        endTime: Long,
        language: String,
        reportTypes: List<String>,
        isV3Report: Boolean,
    ): Result<Unit?> {
        // isV3Report is not part of the map; it goes to the helper as a separate argument.
        val map =
            mapOf(
                "shop_id" to shopId,
                "start_time" to startTime,
                "end_time" to endTime,
                "language" to language,
                "report_types" to reportTypes,
            )
        val callStack = LogUtils.callStack()
        val result =
            withContext(Dispatchers.IO) {
                newPrintReportErrorHandler(callStack, isV3Report, this@CloudPrinterRepository, map)
            }
        // A 0 code succeeds with null; there is no data payload to check, unlike the two fetch
        // methods.
        return when (result.code) {
            0 -> Result.success(null)
            15006 -> {
                Result.failure(CloudPrinterOfflineException())
            }

            27005 -> {
                Result.failure(CloudPrinterEmptyException())
            }

            else -> {
                Result.failure(CommonApiException())
            }
        }
    }
}
