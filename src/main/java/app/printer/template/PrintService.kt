package app.printer.template

import app.format.MoneyFormatter
import app.format.ResourceStrings
import app.printer2.CommonPrintModel
import app.printer2.CommonTemplate
import com.fensaren.data.printer.common_template.CommonPrintType
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_data.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import printer.assemble.AssemblePrinterService
import printer2.PrintLayoutHelper
import printer2.PrinterService

object PrintService {
    private val printerService = PrinterService.getInstance()

    /**
     * This does not take the device lock; callers that need exclusive use of a device must hold it
     * themselves.
     */
    fun print(printerEntity: PrinterEntity, models: MutableList<CommonPrintModel>) {
        printerService.print(printerEntity, models)
    }

    suspend fun printTest(
        deviceSn: String,
        printerEntity: PrinterEntity,
        customCurrencySymbol: String?
    ) {
        // The lock wait and the print call block the thread, so the whole job runs on the IO
        // dispatcher.
        withContext(Dispatchers.IO) {
            // The lock is per device serial, so two test prints to the same device never
            // interleave their output; different devices print in parallel.
            val lock = AssemblePrinterService.getDeviceLock(deviceSn)
            try {
                lock.lock()
                val models = mutableListOf<CommonPrintModel>()
                // Every value on this ticket is a fixed sample, not taken from any order, so only
                // the layout and the currency symbol are being checked.
                PrintLayoutHelper.addTextLine(
                    models,
                    ResourceStrings.getString(R.string.print_test)+"(Graphic)",
                    "center",
                    fontSizeMultiplier = 1
                )
                // 基本信息
                PrintLayoutHelper.addTwoColumnRow(models, ResourceStrings.getString(R.string.print_table)+":12C", rightText = "# 0001")
                PrintLayoutHelper.addTwoColumnRow(models, ResourceStrings.getString(R.string.print_type), rightText = ResourceStrings.getString(R.string.print_dine_in))
                PrintLayoutHelper.addTwoColumnRow(models, ResourceStrings.getString(R.string.print_remark), rightText = "Not spicy")
                // 分隔线
                PrintLayoutHelper.addDivider(models)
                // 菜品列表
                PrintLayoutHelper.addThreeColumnRow(models, ResourceStrings.getString(R.string.print_name), middleText = ResourceStrings.getString(R.string.print_sub_total), rightText = ResourceStrings.getString(R.string.print_num))
                // 分隔线
                PrintLayoutHelper.addDivider(models)
                // Each dish row formats 10 with the caller's currency symbol; a null symbol is
                // passed straight to the formatter.
                PrintLayoutHelper.addThreeColumnRow(models, "dish name", middleText = MoneyFormatter.getInstance().formatSigned(
                    10, currencySymbol = customCurrencySymbol), rightText = "1")
                PrintLayoutHelper.addThreeColumnRow(models, "dish name2", middleText = MoneyFormatter.getInstance().formatSigned(
                    10, currencySymbol = customCurrencySymbol), rightText = "1")
                PrintLayoutHelper.addThreeColumnRow(models, "dish name3", middleText = MoneyFormatter.getInstance().formatSigned(
                    10, currencySymbol = customCurrencySymbol), rightText = "1")

                // 分隔线
                PrintLayoutHelper.addDivider(models)
                // 其他合计项
                PrintLayoutHelper.addTwoColumnRow(models, ResourceStrings.getString(R.string.product_amount), rightText = MoneyFormatter.getInstance().formatSigned(
                    123456789, currencySymbol = customCurrencySymbol))
                PrintLayoutHelper.addTwoColumnRow(models, ResourceStrings.getString(R.string.print_tax), rightText = MoneyFormatter.getInstance().formatSigned(200, currencySymbol = customCurrencySymbol))
                PrintLayoutHelper.addTwoColumnRow(models, "   "+ResourceStrings.getString(R.string.print_total_amount), rightText = MoneyFormatter.getInstance().formatSigned(
                    123456789, currencySymbol = customCurrencySymbol))
                // 分隔线
                PrintLayoutHelper.addDivider(models)
                PrintLayoutHelper.addTwoColumnRow(models, ResourceStrings.getString(R.string.print_order_id), rightText = "3243543546")
                PrintLayoutHelper.addTwoColumnRow(models, ResourceStrings.getString(R.string.print_source), rightText = "Waitier:Rick")
                PrintLayoutHelper.addTwoColumnRow(models, ResourceStrings.getString(R.string.print_order_time), rightText = "12-22  22:22")
                PrintLayoutHelper.addTwoColumnRow(models, ResourceStrings.getString(R.string.print_order_time), rightText = "12-22  22:22")
                // Four blank lines then a cut close the ticket; the cut model must stay the last
                // entry.
                models += CommonTemplate.getInstance().buildBlankLines(4)
                models += CommonPrintModel(CommonPrintType.Cut)
                print(printerEntity, models)
            } finally {
                // The finally releases the lock even when building or printing throws, so the
                // device is not left locked.
                lock.unlock()
            }
        }
    }

}
