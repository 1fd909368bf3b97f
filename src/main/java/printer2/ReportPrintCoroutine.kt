/*
 * Prints a date-ranged report to one printer: a title, a date line, then in-store and online
 * sections chosen by key, and finally the print time before feeding paper. Each section prints
 * only when its key is in sections and the matching field of reportData is non-null. The printing
 * order is fixed by this code, not by the order of sections. useV2 switches several sections
 * between two data fields or two printer methods. All output happens while the per-device lock is
 * held, and the lock is released in finally even if a printer call throws.
 */
package printer2

import app.format.ResourceStrings
import app.format.TimezoneDateManager
import com.fensaren.data.report.model.ReportPrintDataModel
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_data.R
import printer.assemble.AssemblePrinterService

/**
 * This is not a suspend function, so it blocks the calling thread while it waits for the lock.
 * startTime and endTime are epoch milliseconds, formatted through TimezoneDateManager just like
 * the current time at the end.
 */
internal fun reportPrintCoroutine(
    entity: PrinterEntity,
    startTime: Long,
    endTime: Long,
    title: String,
    sections: List<String>,
    reportData: ReportPrintDataModel,
    useV2: Boolean,
    currencySymbol: String,
) {
    // The lock is looked up by entity.sn, so concurrent jobs for the same printer queue behind
    // each other instead of interleaving lines on the paper.
    val lock = AssemblePrinterService.getDeviceLock(entity.sn)
    // Dates have day precision only, so times on the same calendar day collapse to one date below.
    val dateFormat = "dd-MM-yyyy"
    val startDate = TimezoneDateManager.formatMillis(startTime, dateFormat)
    val endDate = TimezoneDateManager.formatMillis(endTime, dateFormat)
    try {
        lock.lock()
        val helper = PrinterHelper
        
        // 一級標題：報表名稱
        helper.printText(
            title, 0, 1, "center", false, entity.sn, entity.printer_brand ?: "universal", entity.printer_mode ?: "text", 0, 0
        )
        // A blank line separates the title from the date.
        helper.printText(" ", 0, 0, "left", false, entity.sn, entity.printer_brand ?: "universal", entity.printer_mode ?: "text", 0, 0)
        
        // 日期
        val dateString = if (startDate == endDate) {
            // For example, a start and an end on the same day both format to one string, so a
            // single date prints. Different days print as start~end, joined by a tilde.
            startDate
        } else {
            "$startDate~$endDate"
        }
        helper.printText(
            dateString,
            0,0, "center", false, entity.sn, entity.printer_brand ?: "universal", entity.printer_mode ?: "text", 0, 0
        )

        // The in-store heading prints for any non-empty sections, even when only online keys are
        // chosen or in_store_report is null.
        if(sections.isNotEmpty()){
            helper.printText(ResourceStrings.getString(R.string.print_in_store_orders), 0, 1, "center", false, entity.sn, entity.printer_brand ?: "universal", entity.printer_mode ?: "text", 0, 0)
        }

        // 堂食订单报表
        reportData.in_store_report?.let { inStoreData ->
            // 1. 完成订单总结
            if (sections.contains("in_store_completed_orders_summary")) {
                // With useV2, only the v2 summary is read; if it is null, nothing prints here and
                // there is no fallback to the older field.
                if (useV2) {
                    inStoreData.completed_order_summary_v2?.let {
                        ReportPrinter.printInStoreCompletedSummaryV2(printerEntity = entity, report = it, customCurrencySymbol = currencySymbol)
                    }
                } else {
                    inStoreData.completed_order_summary?.let {
                        ReportPrinter.printInStoreCompletedSummary(printerEntity = entity, report = it, customCurrencySymbol = currencySymbol)
                    }
                }
            }

            // 2. 销售总结
            if (sections.contains("in_store_sales_summary")) {
                inStoreData.sales_summary?.let { ReportPrinter.printSalesSummaryReport(entity, it, currencySymbol) }
            }

            // 3. 收银报表
            if (sections.contains("in_store_checkout_report")) {
                inStoreData.checkout_report?.let { ReportPrinter.printInStoreCheckoutReport(entity, it, currencySymbol) }
            }

            // 4. 小费
            if (sections.contains("in_store_tips_report")) {
                inStoreData.tips_report?.let { ReportPrinter.printInStoreTipsReport(entity, it, currencySymbol) }
            }

            // 5. 分类报表
            if (sections.contains("in_store_category_report")) {
                inStoreData.category_report?.let { ReportPrinter.printCategoryReport(entity, it, currencySymbol) }
            }

            // 6. 产品报表
            if (sections.contains("in_store_product_report")) {
                inStoreData.product_report?.let { ReportPrinter.printProductReport(entity, it, currencySymbol) }
            }

            // 7. 加料报表
            if (sections.contains("in_store_extra_needing_report")) {
                inStoreData.extra_needing_report?.let { ReportPrinter.printExtraNeedingReport(entity, it, currencySymbol) }
            }

            // This section passes no currency symbol to its printer.
            if (sections.contains("in_store_extra_option_report")) {
                inStoreData.extra_option_report?.let { ReportPrinter.printExtraOptionsReport(entity, it) }
            }

            // 8. 税收报表
            if (sections.contains("in_store_tax_report")) {
                // Both branches read the same tax_report; useV2 only picks printTaxWithRate over
                // printTax.
                if (useV2) {
                    inStoreData.tax_report?.let { ReportPrinter.printTaxWithRate(entity, it, currencySymbol) }
                } else {
                    inStoreData.tax_report?.let { ReportPrinter.printTax(entity, it, currencySymbol) }
                }
            }

            // 9. 存取记录
            if (sections.contains("in_store_pay_in_pay_out")) {
                inStoreData.cash_drawer_report?.let { ReportPrinter.printCashDrawerReport(entity, it, currencySymbol) }
            }

            // 10. 绩效报表
            if (sections.contains("in_store_performance_report")) {
                inStoreData.performance_report?.let { ReportPrinter.printInStorePerformanceReport(entity, it, currencySymbol) }
            }

            // 11. 特殊情况报表
            if (sections.contains("in_store_special_case")) {
                inStoreData.special_case_report?.let { ReportPrinter.printSpecialCaseReport(entity, it, currencySymbol) }
            }
        }

        // The online heading prints only if at least one of the five online keys is selected,
        // whether or not online_report holds data.
        if (sections.intersect(listOf("online_completed_orders_summary", "online_order_source", "online_product_report", "online_checkout_report", "online_tax_report")).isNotEmpty()){
            helper.printText(ResourceStrings.getString(R.string.print_online_orders), 0, 1, "center", false, entity.sn, entity.printer_brand, entity.printer_mode, 0, 0)
        }

        // 线上订单报表
        reportData.online_report?.let { onlineData ->
            // 1. 完成订单总结
            if (sections.contains("online_completed_orders_summary")) {
                if (useV2) {
                    onlineData.completed_v2?.let { ReportPrinter.printOnlineCompletedSummary(entity, it, currencySymbol) }
                } else {
                    onlineData.completed?.let { ReportPrinter.printOnlineOrderSummaryReport(entity, it, currencySymbol) }
                }
            }

            // 2. 订单来源
            if (sections.contains("online_order_source")) {
                onlineData.order_source?.let { ReportPrinter.printOrderSourceReport(entity, it, currencySymbol) }
            }

            // 3. 产品报表
            if (sections.contains("online_product_report")) {
                onlineData.product_report?.let { ReportPrinter.printProduct(entity, it, currencySymbol) }
            }

            // 4. 收银报表
            if (sections.contains("online_checkout_report")) {
                // Online checkout data reuses the in-store checkout printer, preceded by a blank
                // spacer line.
                onlineData.checkout_report?.let {
                    helper.printText(" ", 0, 0, "left", false, entity.sn, entity.printer_brand, entity.printer_mode, 0, 0)
                    ReportPrinter.printInStoreCheckoutReport(entity, it, currencySymbol)
                }
            }

            // 5. 税收报表
            if (sections.contains("online_tax_report")) {
                // This is the same useV2 switch as the in-store tax section, applied to
                // onlineData.tax.
                if (useV2) {
                    onlineData.tax?.let { ReportPrinter.printTaxWithRate(entity, it, currencySymbol) }
                } else {
                    onlineData.tax?.let { ReportPrinter.printTax(entity, it, currencySymbol) }
                }
            }
        }

        // 打印时间
        helper.printTwoColumnRow(ResourceStrings.getString(R.string.print_print_time), TimezoneDateManager.formatMillis(System.currentTimeMillis(), "MM-dd HH:mm"), false, 0, 0, entity.sn, entity)

        // 出纸
        helper.feedPaper(
            entity.sn, entity.printer_brand, entity.printer_mode
        )
    } finally {
        // This runs on success or failure, so a throwing printer call cannot leave the device
        // locked for later jobs.
        lock.unlock()
    }
}
