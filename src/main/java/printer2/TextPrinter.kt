/*
 * Prints a plain-text test ticket: a centered title, a divider, a three-column dish row, a
 * divider, a total row, then a cut. The models go to AssemblePrinterService with printMode "text".
 * It runs on Dispatchers.IO while holding the lock AssemblePrinterService returns for deviceSn, so
 * other jobs that take the same lock wait until this print finishes.
 */
package printer2

import app.format.MoneyFormatter
import app.format.ResourceStrings
import app.printer2.CommonPrintModel
import com.fensaren.data.printer.common_template.CommonPrintType
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_data.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import printer.assemble.AssemblePrinterService

/** Printers in text mode: the test ticket in plain text lines. */
object TextPrinter {
    suspend fun printTest(deviceSn: String, printerEntity: PrinterEntity, customCurrencySymbol: String?) = withContext(Dispatchers.IO) {
        val lock = AssemblePrinterService.getDeviceLock(deviceSn)
        lock.lock()
        try {
            val models = mutableListOf<CommonPrintModel>()
            addTextLine(models, ResourceStrings.getString(R.string.print_test) + "(Text)", "center")
            addDivider(models)
            addThreeColumnRow(models, "dish name", rightContentText = "1", middleContentText = MoneyFormatter.formatSigned(10, customCurrencySymbol = customCurrencySymbol.orEmpty()))
            addDivider(models)
            addTwoColumnRow(models, ResourceStrings.getString(R.string.print_total_amount), rightContentText = MoneyFormatter.formatSigned(10, customCurrencySymbol = customCurrencySymbol.orEmpty()))
            models += CommonPrintModel(CommonPrintType.Cut)
            AssemblePrinterService.printModels(models, printerEntity.sn, printerEntity.printer_brand, printerEntity.print_width, printerEntity.printer_type, printerEntity.shop_id, printMode = "text")
        } finally {
            // This runs in finally, so a print that throws still releases the device lock.
            lock.unlock()
        }
    }
}
