/*
 * Prints on the device's own printers in response to auto-print events and reports the result of
 * each print task. At creation it starts sending every task event from PrinterStatusManager to the
 * server with the shop id, task id, printer sn and status. autoPrint finds the shop's auto-print
 * setting for the event's service type and the shop's service method, and keeps the receipts
 * switched on under the event's print condition. For each receipt, PrinterHelper chooses the
 * printers and copy counts, and the repository fetches the content and prints it. Both paths stop
 * without output when no shop id is stored locally.
 */
package com.fensaren.phone_printer.bluetooth_printer.view_model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import app.printer.autoprint.AutoPrinterHelper
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.printer.repository.syncPrintTaskStatusErrorHandler
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.data.ws.model.printExtendId
import com.fensaren.data.ws.model.printOrderId
import com.fensaren.export_db.entity.CustomData
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import app.log.LogUtils
import printer2.PrinterHelper

class AutoPrintViewModel(
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
    private val printerRepository: PrinterRepository,
) : ViewModel() {
    /**
     * Collection runs for the life of viewModelScope. An event arriving while no shop id is stored
     * is skipped rather than ending the collection.
     */
    init {
        // Each print task's result, as the printers report it, goes back to the server.
        viewModelScope.launch {
            PrinterStatusManager.instance.taskEvents.collect { event ->
                val shopId = userRepository.getUserInfoFromLocal()?.user?.shopId ?: return@collect
                printerRepository.syncPrintTaskStatusErrorHandler(LogUtils.callStack(), mapOf("shop_id" to shopId,
                    "task_id" to event.printId, "printer_sn" to event.printSn, "status" to event.transmitData.name))
            }
        }
    }

    /** Prints on the local printers every receipt the shop's auto-print setting turns on for the event's print condition. */
    fun autoPrint(customData: CustomData, printId: String) {
        viewModelScope.launch {
            val shopId = userRepository.getUserInfoFromLocal()?.user?.shopId ?: return@launch
            val serviceMethod = shopRepository.getShopSettingCache()?.setting?.service_method.orEmpty()
            val setting = AutoPrinterHelper.getAutoPrintSetting(shopId, customData.service_type, serviceMethod) ?: return@launch
            // first() takes the printer list once, so printers added during this run are not used.
            val printers = printerRepository.getPrinters(shopId).asFlow().first()
            // Only conditions whose name equals the event's print_condition count, and only their
            // receipts with is_open set are printed.
            setting.auto_print_conditions.filter { it.name == customData.print_condition }
                .flatMap { it.print_receipts }.filter { it.is_open }.forEach { receipt ->
                    val receiptType = PrinterHelper.resolveReceiptTag(customData.print_condition, receipt.name, customData)
                    // Without a connected printer the receipt is only logged. The task id is
                    // customData.taskId, or printId when that is empty, followed by "_" and the
                    // receipt type, so "t1" with type "X" becomes "t1_X".
                    PrinterHelper.getPrintCount(receiptType, printers, onConnectedFailed = {
                        LogUtils.writeLog("AutoPrint", mapOf("printId" to printId, "receipt" to receiptType, "error" to "no connected printer"))
                    }) { count, _, printer, kitchenSetting ->
                        printerRepository.queryContentAndPrint(
                            shopId, customData.printOrderId(), receiptType = receiptType, printCondition = customData.print_condition,
                            extendId = customData.printExtendId(receipt.name), printerEntity = printer, count = count, kitchenSetting = kitchenSetting,
                            taskId = customData.taskId.ifEmpty { printId } + "_" + receiptType, platform = customData.platform,
                        )
                    }
                }
        }
    }
}
