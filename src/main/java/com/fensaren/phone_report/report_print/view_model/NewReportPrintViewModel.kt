/*
 * Holds the state of a report printing screen and runs one print at a time. initialize stores the
 * shop and period, then loads the shop's universal receipt printers. toggleType edits
 * selectedTypes, which starts with every section. print fetches the data of the chosen sections,
 * then passes it to ReportPrinter with the shop name, the period and the currency symbol. A
 * failure's message goes to errors instead, and isPrinting blocks a second print while one is
 * running.
 */
package com.fensaren.phone_report.report_print.view_model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.model.getCurrencyByStatus
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.report.repository.ReportRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.phone_common.printer.view_model.PrinterBaseViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import printer2.ReportPrinter

/**
 * Prints the chosen report sections of one shop and period on a local receipt printer: the figures are
 * fetched for the chosen sections, then printed in ReportPrinter's fixed order.
 */
class NewReportPrintViewModel(
    private val printerRepository: PrinterRepository,
    cloudPrinterRepository: CloudPrinterRepository,
    userRepository: UserRepository,
    shopRepository: ShopRepository,
    orderRepository: OrderRepository,
    tableRepository: TableRepository,
    private val reportRepository: ReportRepository,
    onlinePayRepository: OnlinePayRepository,
) : PrinterBaseViewModel(printerRepository, cloudPrinterRepository, userRepository, shopRepository, orderRepository, tableRepository, onlinePayRepository) {
    /**
     * Fixed section order. print filters this list rather than using selectedTypes, so the request
     * and the printout follow this order whatever order the user toggled in.
     */
    val reportTypes = listOf(
        "in_store_completed_orders_summary", "in_store_sales_summary", "in_store_checkout_report", "in_store_tips_report",
        "in_store_category_report", "in_store_product_report", "in_store_extra_needing_report", "in_store_extra_option_report",
        "in_store_tax_report", "in_store_pay_in_pay_out", "in_store_performance_report", "in_store_special_case",
        "online_completed_orders_summary", "online_order_source", "online_product_report", "online_checkout_report", "online_tax_report",
    )
    /**
     * Starts with every section selected; as snapshot state, each toggle recomposes what reads it.
     */
    val selectedTypes = mutableStateListOf<String>().apply { addAll(reportTypes) }
    val printers = mutableStateOf<List<PrinterEntity>>(emptyList())
    val selectedPrinter = mutableStateOf<PrinterEntity?>(null)
    val isPrinting = mutableStateOf(false)
    /** Failure messages to show; empty when the backend gave none. */
    val errors = MutableSharedFlow<String>(extraBufferCapacity = 4)
    /**
     * Readable from outside but set only by initialize.
     */
    var reportShopId = ""
        private set
    private var shopName = ""
    private var startTime = 0L
    private var endTime = 0L

    /**
     * Must run before print, because print uses the shop id, name and period stored here.
     */
    fun initialize(shopId: String, shopName: String, startTime: Long, endTime: Long) {
        reportShopId = shopId
        this.shopName = shopName
        this.startTime = startTime
        this.endTime = endTime
        viewModelScope.launch {
            printers.value = printerRepository.getUniversalReceiptPrinters(shopId)
            // A printer the user already picked survives a second initialize. Otherwise the first
            // printer is taken, or null when the shop has none, and then print does nothing.
            if (selectedPrinter.value == null) selectedPrinter.value = printers.value.firstOrNull()
        }
    }

    fun toggleType(type: String) {
        // remove returns false when the type was absent, so one call either deselects or appends
        // the type. The resulting order does not matter, because print reorders the selection.
        if (!selectedTypes.remove(type)) selectedTypes.add(type)
    }

    fun print() {
        val printer = selectedPrinter.value ?: return
        // isPrinting is set synchronously below, before the coroutine starts, so a quick second
        // tap is dropped here.
        if (selectedTypes.isEmpty() || isPrinting.value) return
        // For example, a selection of [in_store_tax_report, in_store_sales_summary] gives types
        // [in_store_sales_summary, in_store_tax_report].
        val types = reportTypes.filter { it in selectedTypes }
        isPrinting.value = true
        viewModelScope.launch {
            reportRepository.getReportPrintDataByTypes(reportShopId, startTime, endTime, types)
                .onSuccess { data ->
                    val symbol = printerRepository.getCustomCurrencySymbol(reportShopId).getOrNull()?.getCurrencyByStatus() ?: ""
                    // The currency symbol comes from the shop's custom setting. If that lookup
                    // fails the symbol is empty and the print still goes ahead.
                    ReportPrinter.printReports(printer, shopName, startTime, endTime, data, types, customCurrencySymbol = symbol)
                }
                .onFailure { errors.emit(it.message ?: "") }
            // Cleared after either outcome, once the print call returns, so the next print is
            // accepted.
            isPrinting.value = false
        }
    }
}
