/*
 * Asks the printer repository for a local order's print content for one printer and shop, passing
 * the copy count, the kitchen settings and the cache hints straight through. The repository
 * receives two query strings, one for when no printer id is known and one for when it is. A
 * printer-id mismatch is reported back through an adapter that ignores its message and runs
 * refreshConfig.
 */
package com.fensaren.phone_common.printer.view_model

import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity

import label.TaskIdGenerator

suspend fun PrinterBaseViewModel.localPrintOrderCoroutine(
    number: Int,
    printer: PrinterEntity,
    kitchenSetting: KitchenSetting,
    queryWhenNoPrinterId: String,
    queryWhenHasPrinterId: String?,
    billIdFlag: String,
    shouldResultBeUsedIfAllCached: Boolean,
    cachedPrinters: List<String>?,
    refreshConfig: () -> Unit,
): Unit =
        printerRepository.queryPrintContent(
                shopId = shopId,
                queryWhenNoPrinterId,
                null,
                queryWhenHasPrinterId,
                null,
                billIdFlag,
                printer = printer,
                copied = number,
                kitchenSetting = kitchenSetting,
                shouldResultBeUsedIfAllCached = shouldResultBeUsedIfAllCached,
                cachedPrinters = cachedPrinters,
                callbackWhenPrinterIdNotMatch = PrintOrderCallbackAdapter {
                    // The mismatch message is dropped, so refreshConfig cannot tell which printer
                    // or reason triggered it.
                    refreshConfig()
                },
                queryId = TaskIdGenerator.newQueryId(),
        )
