/*
 * Keeps a shop's printers in the local database and fetches print material from the server.
 * Deleting a printer removes its row first. It then closes the printer's connection and clears its
 * cached status. A star-brand printer also has its connection dropped, and pending print jobs are
 * removed only when the caller asks. queryContentAndPrint makes two server calls in a fixed order,
 * print content and then the receipt template, and passes both with the target printer to
 * CommonTemplate.printTemplate. It reports the outcome through onSuccess or onFailure. Templates
 * are kept in ReceiptTemplateCache by shop and template type, and server outcomes come back as
 * Result values.
 */
package com.fensaren.data.printer.repository

import androidx.lifecycle.LiveData
import api.ApiService
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.printer.model.CustomCurrencySymbolModel
import com.fensaren.data.printer.model.NewReceiptTemplateModel
import com.fensaren.data.printer.model.UploadPrinterModel
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.format.LocaleUtils
import app.log.LogUtils
import printer.assemble.PrinterService
import app.printer.StarPrinterManager
import app.printer2.CommonTemplate
import v4.OrderDao
import v4.PrinterDao
import kotlin.coroutines.cancellation.CancellationException

/**
 * printerWorkDao is used here only to delete queued print work, by printer key and shop.
 */
class PrinterRepository(
    private val printerDao: PrinterDao,
    internal val printerApi: ApiService,
    private val printerWorkDao: OrderDao,
) {
    suspend fun savePrinter(printer: PrinterEntity) {
        printerDao.insert(printer)
    }

    /**
     * Deletes by numeric row id, so the id as text becomes the key for status, the star connection
     * and print work.
     */
    suspend fun deletePrinter(
        printerId: Int,
        shopId: String,
        printer: PrinterEntity?,
        deletePrintWork: Boolean?
    ) {
        printerDao.deleteById(printerId)

        // The connection is keyed by serial number when the entity is known; with no entity, the
        // row id as text is used, e.g. id 7 disconnects "7".
        val ipOrSn = printer?.sn ?: printerId.toString()

        PrinterService.disconnect(ipOrSn)

        // Status is always cleared under the id text here, even when the entity has a serial
        // number.
        PrinterStatusManager.instance.deletePrintState(printerId.toString())

        if (printer != null) {
            if (printer.printer_brand == "star") {
                StarPrinterManager.deleteStarPrintConnect(printerId.toString(), printer.printer_type)
            }
        }

        // deletePrintWork is nullable; null is treated like false, so queued jobs are kept.
        if (deletePrintWork == true) {
            printerWorkDao.deleteByPrinterId(printerId.toString(), shopId)
        }
    }

    /**
     * Runs the same teardown, keyed entirely by serial number. The database delete is logged
     * either way and a failure is rethrown, so when the row can't be deleted no connection, status
     * or job is touched.
     */
    suspend fun deletePrinter(
        shopId: String,
        sn: String,
        printer: PrinterEntity?,
        deletePrintWork: Boolean?
    ) {
        try {
            printerDao.deleteBySn(shopId, sn)
            LogUtils.writeLog("Printer", "删除打印机成功：" + sn, force = true)
        } catch (e: Exception) {
            LogUtils.writeLog("Printer", "删除打印机失败：" + sn, force = true)
            throw e
        }

        PrinterService.disconnect(sn)
        PrinterStatusManager.instance.deletePrintState(sn)

        if (printer != null) {
            if (printer.printer_brand == "star") {
                StarPrinterManager.deleteStarPrintConnect(sn, printer.printer_type)
            }
        }


        if (deletePrintWork == true) {
            printerWorkDao.deleteByPrinterId(sn, shopId)
        }
    }

    fun getPrinters(shopId: String): LiveData<List<PrinterEntity>> =
        printerDao.getPrintersLiveData(shopId)

    suspend fun getCustomCurrencySymbol(shopId: String): Result<CustomCurrencySymbolModel> {
        // The call stack is captured on the calling coroutine, before the switch to IO, and handed
        // to the request helper.
        val callStack = LogUtils.callStack()
        return withContext(Dispatchers.IO) {
            val response = requestCustomCurrencySymbol(shopId, callStack)

            // Success needs both code 0 and a non-null body. Any other code, or code 0 without
            // data, becomes a failure carrying a bare CommonApiException.
            if (response.code == 0 && response.data != null) {
                Result.success(response.data!!)
            } else {
                Result.failure(CommonApiException())
            }
        }
    }

    /** The shop's printers as they are now (getPrinters follows them as LiveData). */
    suspend fun getPrinterList(shopId: String): List<PrinterEntity> = printerDao.getPrinters(shopId)

    suspend fun getPrinterById(id: Int): PrinterEntity? = printerDao.getById(id)

    suspend fun getPrinterBySn(shopId: String, sn: String): PrinterEntity? =
        printerDao.getBySn(shopId, sn)

    suspend fun getUniversalReceiptPrinters(shopId: String): List<PrinterEntity> =
        printerDao.getByType(shopId, "universal_receipt")

    /**
     * Fetches print content first and the template only if content succeeded. Optional string
     * arguments left empty are simply not sent. onSuccess fires after printTemplate returns. A
     * failed fetch passes the exception's msg, or an empty string, to onFailure.
     */
    suspend fun queryContentAndPrint(
        shopId: String,
        orderId: String = "",
        subOrderId: String = "",
        receiptType: String,
        printCondition: String = "",
        extendId: String = "",
        printerEntity: PrinterEntity?,
        count: Int = 1,
        kitchenSetting: KitchenSetting? = null,
        isDelivery: Boolean = false,
        printSpuIds: List<String> = emptyList(),
        onFailure: ((String) -> Unit)? = null,
        onSuccess: (() -> Unit)? = null,
        taskId: String? = null,
        addPrintWorkTime: Long? = 0L,
        isThirdDelivery: Boolean = false,
        platform: String = ""
    ) {
        // The app's primary language is forwarded, but it is sent only when non-empty.
        val printLanguage = LocaleUtils.primaryLanguage

        val printContentRes = queryPrintContent(
            shopId = shopId,
            receiptType = receiptType,
            orderId = orderId,
            printCondition = printCondition,
            extendId = extendId,
            language = printLanguage,
            isDelivery = isDelivery,
            printSpuIds = printSpuIds
        )
        if (printContentRes.isSuccess) {
            val data = printContentRes.getOrNull()
            val queryReceiptsTemplateDetailRes = queryReceiptsTemplateDetail(shopId, receiptType)
            if (queryReceiptsTemplateDetailRes.isSuccess) { // 模板和打印内容都准备好了，开始打印
                val templateData = queryReceiptsTemplateDetailRes.getOrNull()
                // The arguments before the printer are evaluated first. With no printerEntity,
                // onFailure gets an empty string and the function returns, so nothing prints and
                // onSuccess is skipped, even though both fetches were made.
                CommonTemplate.printTemplate(
                    this, count, data!!, templateData!!, printerEntity ?: run { onFailure?.invoke(""); return }, kitchenSetting,
                    shopId = shopId, orderId = orderId, subOrderId = subOrderId, taskId = taskId,
                    receiptType = receiptType, addPrintWorkTime = addPrintWorkTime, isDelivery = isDelivery,
                    isThirdDelivery = isThirdDelivery, platform = platform
                )
                onSuccess?.invoke()
            } else { // 获取模板失败，不能打印了
                val exception = queryReceiptsTemplateDetailRes.exceptionOrNull()
                exception?.let {
                    // Both fetch methods build their failures as CommonApiException, which this
                    // cast relies on.
                    onFailure?.invoke((it as CommonApiException).msg ?: "")
                }
            }
        } else { // 打印内容获取失败，不能打印了
            val exception = printContentRes.exceptionOrNull()
            exception?.let {
                onFailure?.invoke((it as CommonApiException).msg ?: "")
            }
        }
    }

    /**
     * 获取打印内容
     */
    private suspend fun queryPrintContent(
        shopId: String,
        receiptType: String,
        orderId: String,
        printCondition: String,
        extendId: String,
        language: String,
        isDelivery: Boolean,
        printSpuIds: List<String>,
    ): Result<Map<String, Any>> {

        // kitchen_remove_dish receipts are requested as food_back; every other type is sent
        // unchanged.
        val type =
            if (receiptType == "kitchen_remove_dish") {
                "food_back"
            } else {
                receiptType
            }
        // Only shop_id and receipt_type are always sent, and each optional key is added only when
        // its value is non-empty, e.g. an empty orderId sends no order_id.
        val params =
            mutableMapOf<String, Any>(
                "shop_id" to shopId,
                "receipt_type" to type,
            )
        if (orderId.isNotEmpty()) {
            params["order_id"] = orderId
        }
        if (printCondition.isNotEmpty()) {
            params["print_condition"] = printCondition
        }
        if (extendId.isNotEmpty()) {
            params["extend_id"] = extendId
        }
        if (language.isNotEmpty()) {
            params["language"] = language
        }
        if (printSpuIds.isNotEmpty()) {
            params["print_spu_ids"] = printSpuIds
        }

        val callStack = LogUtils.callStack()
        return withContext(Dispatchers.IO) {
            val response =
                if (isDelivery) {
                    requestPrintContent(
                        params,
                        callStack,
                    )
                } else {
                    queryPrintContentWithErrorHandler(
                        callStack,
                        params,
                    )
                }
            if (response.code == 0 && response.data != null) {
                // Map 类型的值展开合并，List 类型的值按原 key 保留
                val newMap = linkedMapOf<String, Any>()
                val data = response.data
                // Flattens one level. For example, {"order": {"no": "A1"}, "items": [..], "note":
                // "x"} becomes {"no": "A1", "items": [..]}. Values that are neither map nor list
                // are dropped, and a later nested key overwrites an earlier one of the same name.
                data?.keys?.forEach {
                    val value = data[it]
                    if (value is Map<*, *>) {
                        val map = value as Map<String, Any>
                        newMap.putAll(map)
                    } else {
                        val list = data[it]
                        if (list is List<*>) {
                            newMap[it] = list as List<Any>
                        }
                    }
                }
                // The linked map keeps the server's key order, with nested entries placed where
                // their parent key stood.
                return@withContext Result.success(newMap)
            } else {
                return@withContext Result.failure(
                    CommonApiException("response: " + GsonUtils.toJson(response)),
                )
            }
        }
    }

    /**
     * 获取单据模版
     */
    suspend fun queryReceiptsTemplateDetail(
        shopId: String,
        templateType: String,
    ): Result<NewReceiptTemplateModel> {
        // Uses the same kitchen_remove_dish to food_back mapping as the content request.
        val type =
            if (templateType == "kitchen_remove_dish") {
                "food_back"
            } else {
                templateType
            }
        val params =
            mapOf(
                "shop_id" to shopId,
                "template_type" to type,
            )
        // The key uses the type as passed, before mapping. So kitchen_remove_dish and food_back
        // get separate cache entries although both request food_back.
        val key = "${shopId}_$templateType"
        // A hit returns at once on the caller's dispatcher, with no request and no call stack
        // captured.
        val cacheData = ReceiptTemplateCache.getCache()[key] as NewReceiptTemplateModel?
        if (cacheData != null) {
            return Result.success(cacheData)
        }
        val callStack = LogUtils.callStack()
        return withContext(Dispatchers.IO) {
            val response =
                queryReceiptsTemplateDetailWithErrorHandler(
                    callStack,
                    params,
                )
            if (response.code == 0 && response.data != null) {
                val data = response.data
                // Only successful responses are stored, so a failure leaves no entry and the next
                // call asks the server again.
                ReceiptTemplateCache.getCache()[key] = data!!
                return@withContext Result.success(data)
            } else {
                return@withContext Result.failure(
                    CommonApiException("response: " + GsonUtils.toJson(response)),
                )
            }
        }
    }

    suspend fun uploadLocalPrinterSetting(
        shopId: String,
        printer: List<UploadPrinterModel>,
        autoSetting: String,
        systemSource: String,
    ): Result<Boolean> {
        // Manufacturer and model come from DeviceUtils at call time, and printer_list carries the
        // given models as they are.
        val params =
            mapOf(
                "auto_print_setting_origin_data" to autoSetting,
                "device_brand" to DeviceUtils.getManufacturer(),
                "device_model" to DeviceUtils.getModel(),
                "shop_id" to shopId,
                "system_source" to systemSource,
                "printer_list" to printer,
            )

        try {
            val callStack = LogUtils.callStack()
            return withContext(Dispatchers.IO) {
                val response =
                    uploadLocalPrinterSetting(
                        params,
                        callStack,
                    )
                // Only the response code is checked; any returned data is ignored.
                if (response.code == 0) {
                    Result.success(true)
                } else {
                    Result.failure(CommonApiException())
                }
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so coroutine cancellation still propagates. Other
            // exceptions are logged with shop id, printer count and exception type, then returned
            // as a failure whose message starts with "Network error:".
            if (e is CancellationException) throw e
            LogUtils.writeLog(
                "PrinterUploadError",
                mapOf(
                    "exception" to e.message,
                    "shopId" to shopId,
                    "printerCount" to printer.size,
                    "errorType" to e.javaClass.simpleName,
                ),
            )

            return Result.failure(
                CommonApiException(
                    "Network error: ${e.message}"
                )
            )
        }
    }
}
