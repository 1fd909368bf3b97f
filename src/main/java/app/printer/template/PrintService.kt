/*
 * Sends print jobs, built as lists of CommonPrintModel rows, to the printer a PrinterEntity
 * describes, and assembles a fixed sample receipt for a test print. printTest builds the rows on
 * the IO dispatcher while holding the per-device lock from AssemblePrinterService. It then hands
 * them to print, which passes along the entity's serial number, brand, width, type, shop and mode.
 * The lock is released in finally, so a failure while building or printing does not leave the
 * device locked.
 */
package app.printer.template

import app.format.MoneyFormatter
import app.format.ResourceStrings
import app.printer2.CommonPrintModel
import com.fensaren.data.printer.common_template.CommonPrintType
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_data.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import printer.assemble.AssemblePrinterService
import printer2.addDivider
import printer2.addTextLine
import printer2.addThreeColumnRow
import printer2.addTwoColumnRow

object PrintService {
    /**
     * Forwards the rows unchanged; printModels decides the target device and format from the
     * entity fields.
     */
    fun print(printerEntity: PrinterEntity, models: MutableList<CommonPrintModel>) {
        AssemblePrinterService.printModels(models, printerEntity.sn, printerEntity.printer_brand, printerEntity.print_width, printerEntity.printer_type, printerEntity.shop_id, printMode = printerEntity.printer_mode)
    }

    suspend fun printTest(
        deviceSn: String,
        printerEntity: PrinterEntity,
        customCurrencySymbol: String?
    ) {
        withContext(Dispatchers.IO) {
            // The lock is looked up by deviceSn while the rows go to printerEntity.sn, so callers
            // pass the same device in both.
            val lock = AssemblePrinterService.getDeviceLock(deviceSn)
            try {
                lock.lock()
                val models = mutableListOf<CommonPrintModel>()
                addTextLine(
                    models,
                    ResourceStrings.getString(R.string.print_test)+"(Graphic)",
                    "center",
                    scaleHeight = 1
                )
                // 基本信息
                addTwoColumnRow(models, ResourceStrings.getString(R.string.print_table)+":12C", rightContentText = "# 0001")
                addTwoColumnRow(models, ResourceStrings.getString(R.string.print_type), rightContentText = ResourceStrings.getString(R.string.print_dine_in))
                addTwoColumnRow(models, ResourceStrings.getString(R.string.print_remark), rightContentText = "Not spicy")
                // 分隔线
                addDivider(models)
                // 菜品列表
                addThreeColumnRow(models, ResourceStrings.getString(R.string.print_name), middleContentText = ResourceStrings.getString(R.string.print_sub_total), rightContentText = ResourceStrings.getString(R.string.print_num))
                // 分隔线
                addDivider(models)
                // Each sample dish row shows the amount 10 through formatSigned with the caller's
                // currency symbol, and a null symbol is turned into an empty one by orEmpty.
                addThreeColumnRow(models, "dish name", middleContentText = MoneyFormatter.formatSigned(
                    10, customCurrencySymbol = customCurrencySymbol.orEmpty()), rightContentText = "1")
                addThreeColumnRow(models, "dish name2", middleContentText = MoneyFormatter.formatSigned(
                    10, customCurrencySymbol = customCurrencySymbol.orEmpty()), rightContentText = "1")
                addThreeColumnRow(models, "dish name3", middleContentText = MoneyFormatter.formatSigned(
                    10, customCurrencySymbol = customCurrencySymbol.orEmpty()), rightContentText = "1")

                // 分隔线
                addDivider(models)
                // 其他合计项
                addTwoColumnRow(models, ResourceStrings.getString(R.string.product_amount), rightContentText = MoneyFormatter.formatSigned(
                    123456789, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                addTwoColumnRow(models, ResourceStrings.getString(R.string.print_tax), rightContentText = MoneyFormatter.formatSigned(200, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                // Three leading spaces indent the total label inside the left column.
                addTwoColumnRow(models, "   "+ResourceStrings.getString(R.string.print_total_amount), rightContentText = MoneyFormatter.formatSigned(
                    123456789, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                // 分隔线
                addDivider(models)
                addTwoColumnRow(models, ResourceStrings.getString(R.string.print_order_id), rightContentText = "3243543546")
                addTwoColumnRow(models, ResourceStrings.getString(R.string.print_source), rightContentText = "Waitier:Rick")
                addTwoColumnRow(models, ResourceStrings.getString(R.string.print_order_time), rightContentText = "12-22  22:22")
                addTwoColumnRow(models, ResourceStrings.getString(R.string.print_order_time), rightContentText = "12-22  22:22")
                // Four rows that each hold a single space add blank feed ahead of the Cut entry,
                // which closes the job.
                models += List(4) { CommonPrintModel(content = " ", bold = false) }
                models += CommonPrintModel(CommonPrintType.Cut)
                // Printing runs while the lock is still held, so other jobs that take this
                // device's lock wait until the test job has been handed off.
                print(printerEntity, models)
            } finally {
                lock.unlock()
            }
        }
    }

}
