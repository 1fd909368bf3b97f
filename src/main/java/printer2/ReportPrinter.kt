/*
 * Prints sales, cash-drawer, tax and item reports to a receipt printer, one report section per
 * method, each built from a report model and the printer's PrinterEntity. printReports is the
 * suspending entry point: it moves to the IO dispatcher and hands the shop name, time range,
 * section list and data to reportPrintCoroutine. Each section method writes its parts in the same
 * order: a title, optional column headers and a divider, the data rows, optional totals, then a
 * line holding a single space. Every row goes through the PrinterHelper calls with the entity's
 * sn, brand, mode and width, so rows appear on paper in call order. Money is rendered by
 * MoneyFormatter.formatSigned with the caller's currency symbol.
 */
package printer2

import app.checkout.calc.PaymentChannelUtils
import com.fensaren.data.report.model.AmountQuantityReportModel
import com.fensaren.data.report.model.CashDrawerReportModel
import com.fensaren.data.report.model.InStoreCheckoutReportModel
import com.fensaren.data.report.model.InStoreCompletedOrderSummaryModel
import com.fensaren.data.report.model.InStoreCompletedOrderSummaryV2Model
import com.fensaren.data.report.model.InStoreTipsReportModel
import com.fensaren.data.report.model.OnlineCompletedModel
import com.fensaren.data.report.model.OnlineCompletedV2Model
import com.fensaren.data.report.model.OrderSourceModel
import com.fensaren.data.report.model.ReportPrintDataModel
import com.fensaren.data.report.model.SalesSummaryModel
import com.fensaren.data.report.model.SpecialCaseReportModel
import com.fensaren.data.report.model.TaxReportModel
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_data.R
import app.format.MoneyFormatter
import app.format.ResourceStrings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import printer2.PrinterHelper.printDividerLine
import printer2.PrinterHelper.printItemRow
import printer2.PrinterHelper.printText
import printer2.PrinterHelper.printTwoColumnRow
import kotlin.math.abs

/**
 * The object holds no fields, so each call depends only on its arguments and the section methods
 * can be called in any order; the order of sections on paper is set by whoever calls them.
 */
@Suppress("TooManyFunctions", "MagicNumber")
object ReportPrinter {

    /**
     * Suspends until reportPrintCoroutine returns, with the work run on Dispatchers.IO so the
     * calling thread is not held by printer I/O. Null inputs are replaced before the hand-off: a
     * null shopName becomes an empty title and a null reportData becomes a newly constructed
     * ReportPrintDataModel(). reportTypes is passed on unchanged as sections.
     */
    suspend fun printReports(
        printerEntity: PrinterEntity,
        shopName: String?,
        startTime: Long,
        endTime: Long,
        reportData: ReportPrintDataModel?,
        reportTypes: List<String>,
        customCurrencySymbol: String = "",
        isFeeV2: Boolean = false,
    ) {
        // withContext returns only after the block completes, so an exception thrown inside
        // reportPrintCoroutine propagates to the caller of printReports.
        withContext(Dispatchers.IO) {
            // The argument names differ from this method's own: shopName goes in as title,
            // reportTypes as sections, isFeeV2 as useV2 and customCurrencySymbol as
            // currencySymbol; isFeeV2 defaults to false when the caller omits it.
            reportPrintCoroutine(
                entity = printerEntity,
                startTime = startTime,
                endTime = endTime,
                title = shopName ?: "",
                sections = reportTypes,
                reportData = reportData ?: ReportPrintDataModel(),
                useV2 = isFeeV2,
                currencySymbol = customCurrencySymbol
            )
        }
    }

    /**
     * Prints received payments per channel and their total, refunds per channel and their total,
     * an optional tax line, then net sales, with dividers between the blocks. Null amounts fall
     * back to 0, and a null items or refund_items list simply prints no channel rows, so the total
     * rows still appear. Totals are read from receive_total, refund_total and net_sales_total as
     * given; nothing is summed here, so a total need not match the rows above it.
     */
    fun printInStoreCheckoutReport(printerEntity: PrinterEntity, checkoutReport: InStoreCheckoutReportModel, currencySymbol: String) {
        printText(ResourceStrings.getString2(R.string.print_checkout_report), bold = true, align = "left", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
        // One row per received payment: the label comes from PaymentChannelUtils.buildDisplayName,
        // fed the channel name (empty when null), the sub channel and the payment form, and the
        // amount is formatted without a math symbol.
        checkoutReport.items?.forEach {
            val payChannel = it.name
            val subChannel = it.sub_channel
            val paymentForm = it.payment_form
            printTwoColumnRow(
                left = PaymentChannelUtils.buildDisplayName(payChannel = payChannel ?: "", paySubChannel = subChannel, paymentForm = paymentForm),
                right = MoneyFormatter.formatSigned(it.amount ?: 0L, customCurrencySymbol = currencySymbol),
                deviceSn = printerEntity.sn, printerEntity = printerEntity,
            )
        }
        // bold = true sets this total apart from the plain channel rows above it.
        printTwoColumnRow(
            ResourceStrings.getString2(R.string.print_total_received),
            MoneyFormatter.formatSigned(checkoutReport.receive_total ?: 0L, customCurrencySymbol = currencySymbol),
            bold = true, deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        // This divider separates the received block from the refund block.
        printDividerLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)

        // Refund rows mirror the received rows but pass mathSymbol "-" so each one reads as a
        // deduction; the stored amount is used as is, so a refund stored as 500 is formatted from
        // 500 with a minus symbol.
        checkoutReport.refund_items?.forEach {
            val payChannel = it.name
            val subChannel = it.sub_channel
            val paymentForm = it.payment_form
            printTwoColumnRow(
                left = PaymentChannelUtils.buildDisplayName(payChannel = payChannel ?: "", paySubChannel = subChannel, paymentForm = paymentForm),
                right = MoneyFormatter.formatSigned(it.amount ?: 0L, mathSymbol = "-", customCurrencySymbol = currencySymbol),
                deviceSn = printerEntity.sn, printerEntity = printerEntity,
            )
        }
        // Refund total always prints, shown as 0 with "-" when refund_total is null.
        printTwoColumnRow(
            ResourceStrings.getString2(R.string.print_refund_amount),
            MoneyFormatter.formatSigned(checkoutReport.refund_total ?: 0L, mathSymbol = "-", customCurrencySymbol = currencySymbol),
            bold = true, deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        // The payable_tax_total row is left out entirely when it is null, zero or negative, and
        // when present it prints with "-" as a deduction.
        checkoutReport.payable_tax_total?.takeIf { it > 0 }?.let {
            printTwoColumnRow(
                ResourceStrings.getString2(R.string.common_total_tax),
                MoneyFormatter.formatSigned(it, mathSymbol = "-", customCurrencySymbol = currencySymbol),
                bold = true, deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
        }

        // This divider separates the deductions above from the final net sales line.
        printDividerLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)
        printTwoColumnRow(
            ResourceStrings.getString2(R.string.print_actual_sales),
            MoneyFormatter.formatSigned(checkoutReport.net_sales_total ?: 0L, customCurrencySymbol = currencySymbol),
            bold = true, deviceSn = printerEntity.sn, printerEntity = printerEntity
        )
        // A line holding one space ends the section and leaves a blank gap before whatever prints
        // next; every section method in this object ends the same way.
        printText(" ", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
    }

    /**
     * Prints the in-store completed-order summary for the non-V2 model: sales components,
     * discounts, per-dish taxes, fees, charges, vouchers, tips and rounding, then paid, refunded,
     * tax and net sales, and finally order counts under a divider. title defaults to the
     * completed-orders string, so a caller can reuse the layout under another heading. Rows fall
     * into two groups: the always-printed rows show 0 when the field is null, while the optional
     * rows (dish taxes, fees, extra costs, online tips, payable tax) are left out when null, zero
     * or negative.
     */
    fun printInStoreCompletedSummary(
        title: String = ResourceStrings.getString2(R.string.print_completed_orders_summary),
        printerEntity: PrinterEntity,
        report: InStoreCompletedOrderSummaryModel,
        customCurrencySymbol: String = "",
    ) {
        // Report titles are bold and left-aligned. The same bold = true and "left" settings are
        // used for every report title in this object.
        printText(title, bold = true, align = "left", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)

        // Product and extra needing sales always print, even at zero.
        printTwoColumnRow(
            ResourceStrings.getString2(R.string.print_product),
            MoneyFormatter.formatSigned(report.product_sales_amount ?: 0L, customCurrencySymbol = customCurrencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        printTwoColumnRow(
            ResourceStrings.getString2(R.string.print_extra_needing),
            MoneyFormatter.formatSigned(report.extra_needing_sales_amount ?: 0L, customCurrencySymbol = customCurrencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        // One row per special discount, labelled through the pay_discount_name format string with
        // the discount's name and printed as a deduction, before the order-level discount row.
        report.special_discount_list?.forEach {
            printTwoColumnRow(
                ResourceStrings.getFormattedString(R.string.pay_discount_name, it.name),
                MoneyFormatter.formatSigned(it.amount, mathSymbol = "-", customCurrencySymbol = customCurrencySymbol),
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
        }

        // The order discount always prints with "-", even when discount_amount is null and falls
        // back to 0.
        printTwoColumnRow(
            ResourceStrings.getString2(R.string.pay_order_discount),
            MoneyFormatter.formatSigned(report.discount_amount ?: 0L, mathSymbol = "-", customCurrencySymbol = customCurrencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        // A per-dish tax row prints only when its amount, with null read as 0, is above zero: a
        // tax of 250 prints under the tax's own name (empty if null), while 0 or -10 print
        // nothing.
        report.dishes_taxes?.forEach {
            if ((it.amount ?: 0L) > 0L) {
                printTwoColumnRow(
                    it.name ?: "",
                    MoneyFormatter.formatSigned(it.amount ?: 0L, customCurrencySymbol = customCurrencySymbol),
                    deviceSn = printerEntity.sn, printerEntity = printerEntity
                )
            }
        }

        // Service, packing and delivery fees each print only when present and above zero, in this
        // fixed order, and without a math symbol since they add to the total.
        report.service_fee?.takeIf { it > 0L }?.let {
            printTwoColumnRow(
                ResourceStrings.getString2(R.string.new_print_service_fee),
                MoneyFormatter.formatSigned(it, customCurrencySymbol = customCurrencySymbol),
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
        }

        report.package_fee?.takeIf { it > 0L }?.let {
            printTwoColumnRow(
                ResourceStrings.getString2(R.string.common_packing_fee),
                MoneyFormatter.formatSigned(it, customCurrencySymbol = customCurrencySymbol),
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
        }

        report.delivery_fee?.takeIf { it > 0L }?.let {
            printTwoColumnRow(
                ResourceStrings.getString2(R.string.print_delivery_fee),
                MoneyFormatter.formatSigned(it, customCurrencySymbol = customCurrencySymbol),
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
        }

        // Extra cost entries are filtered the same way, one row per entry labelled with its own
        // name; an entry of 0 is skipped.
        report.additional_costs_list?.forEach {
            if (it.amount > 0) {
                printTwoColumnRow(it.name, MoneyFormatter.formatSigned(it.amount, customCurrencySymbol = customCurrencySymbol), deviceSn = printerEntity.sn, printerEntity = printerEntity)
            }
        }

        // Temporary charge and voucher total always print; the voucher carries "-" as a deduction.
        printTwoColumnRow(
            ResourceStrings.getString2(R.string.print_temporary_charge),
            MoneyFormatter.formatSigned(report.temporary_charge_amount ?: 0L, customCurrencySymbol = customCurrencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        printTwoColumnRow(
            ResourceStrings.getString2(R.string.voucher_total),
            MoneyFormatter.formatSigned(report.coupon_amount ?: 0L, mathSymbol = "-", customCurrencySymbol = customCurrencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        // Online tips appear only when above zero.
        report.online_tips_amount?.takeIf { it > 0L }?.let {
            printTwoColumnRow(
                ResourceStrings.getString2(R.string.print_online_tips),
                MoneyFormatter.formatSigned(it, customCurrencySymbol = customCurrencySymbol),
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
        }

        // Rounding is shown with the sign flipped and the magnitude taken by abs: a stored -3 is
        // formatted from 3 with "+", a stored 5 from 5 with "-". Zero and null skip the formatter
        // and print the bare string "0".
        printTwoColumnRow(
            ResourceStrings.getString2(R.string.new_fee_rounding),
            report.round_down_amount?.let {
                if (it == 0L) "0"
                else if (it < 0) MoneyFormatter.formatSigned(abs(it), mathSymbol = "+", customCurrencySymbol = customCurrencySymbol)
                else MoneyFormatter.formatSigned(abs(it), mathSymbol = "-", customCurrencySymbol = customCurrencySymbol)
            } ?: "0",
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        // Paid, refunded, payable tax and net sales follow in this order; refunds carry "-" and
        // the payable tax row is dropped unless above zero.
        printTwoColumnRow(
            ResourceStrings.getString2(R.string.print_total_paid),
            MoneyFormatter.formatSigned(report.paid_amount ?: 0L, customCurrencySymbol = customCurrencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        printTwoColumnRow(
            ResourceStrings.getString2(R.string.print_total_refunded),
            MoneyFormatter.formatSigned(report.refunded_amount ?: 0L, mathSymbol = "-", customCurrencySymbol = customCurrencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        report.payable_tax_total?.takeIf { it > 0L }?.let {
            printTwoColumnRow(
                ResourceStrings.getString2(R.string.common_total_tax),
                MoneyFormatter.formatSigned(it, mathSymbol = "-", customCurrencySymbol = customCurrencySymbol),
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
        }

        printTwoColumnRow(
            ResourceStrings.getString2(R.string.print_actual_sales),
            MoneyFormatter.formatSigned(report.net_sales_amount ?: 0L, customCurrencySymbol = customCurrencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        // Order counts sit below this divider as plain numbers, not passed through the money
        // formatter, with a null quantity printed as 0.
        printDividerLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)

        printTwoColumnRow(
            ResourceStrings.getString2(R.string.print_paid_orders_qty),
            "${report.paid_quantity ?: 0}",
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        printTwoColumnRow(ResourceStrings.getString2(R.string.print_refunded_orders_qty), "${report.refunded_quantity ?: 0}", deviceSn = printerEntity.sn, printerEntity = printerEntity)
        printText(" ", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
    }

    /**
     * Prints the online completed-order summary from the V2 model: order amount and order count, a
     * divider, then the pre-tax product amount followed by fees and deductions, each shown only
     * when above zero. Coupon, tax and cash voucher are deductions and carry "-", while service,
     * additional, delivery and packing fees print without a symbol. There is no closing total row;
     * the order amount at the top is the only aggregate printed.
     */
    fun printOnlineCompletedSummary(printerEntity: PrinterEntity, onlineCompletedV2Model: OnlineCompletedV2Model, currencySymbol: String) {

        printText(ResourceStrings.getString2(R.string.print_completed_orders_summary), bold = true, align = "left", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
        // order_amount is shown under the price label, 0 when null.
        printTwoColumnRow(
            ResourceStrings.getString2(R.string.print_price),
            MoneyFormatter.formatSigned(onlineCompletedV2Model.order_amount ?: 0L, customCurrencySymbol = currencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )
        // The order count is printed as plain text, not through the money formatter.
        printTwoColumnRow(
            ResourceStrings.getString2(R.string.print_report_orders),
            "${onlineCompletedV2Model.order_quantity}",
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )
        printDividerLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)

        // The product amount always prints; every row after it in this method is conditional.
        printTwoColumnRow(
            ResourceStrings.getString2(R.string.product_amount),
            MoneyFormatter.formatSigned(onlineCompletedV2Model.product_total_pre_tax ?: 0L, customCurrencySymbol = currencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )
        onlineCompletedV2Model.coupon?.takeIf { it > 0 }?.let {
            printTwoColumnRow(
                ResourceStrings.getString2(R.string.print_coupon),
                MoneyFormatter.formatSigned(it, mathSymbol = "-", customCurrencySymbol = currencySymbol),
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
        }
        // Service fee, additional charge, delivery fee and packing fee each print only when
        // present and above zero.
        onlineCompletedV2Model.service_fee?.takeIf { it > 0 }?.let {
            printTwoColumnRow(
                ResourceStrings.getString2(R.string.new_print_service_fee),
                MoneyFormatter.formatSigned(it, customCurrencySymbol = currencySymbol),
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
        }
        onlineCompletedV2Model.extra_fee?.takeIf { it > 0 }?.let {
            printTwoColumnRow(
                ResourceStrings.getString2(R.string.new_fee_additional_charge),
                MoneyFormatter.formatSigned(it, customCurrencySymbol = currencySymbol),
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
        }
        onlineCompletedV2Model.delivery_fee?.takeIf { it > 0 }?.let {
            printTwoColumnRow(
                ResourceStrings.getString2(R.string.print_delivery_fee),
                MoneyFormatter.formatSigned(it, customCurrencySymbol = currencySymbol),
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
        }
        onlineCompletedV2Model.package_fee?.takeIf { it > 0 }?.let {
            printTwoColumnRow(
                ResourceStrings.getString2(R.string.common_packing_fee),
                MoneyFormatter.formatSigned(it, customCurrencySymbol = currencySymbol),
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
        }
        // Tax is listed here among the deductions with "-", whereas printInStoreCompletedSummaryV2
        // prints its tax row with no symbol.
        onlineCompletedV2Model.tax?.takeIf { it > 0 }?.let {
            printTwoColumnRow(
                ResourceStrings.getString2(R.string.new_fee_tax),
                MoneyFormatter.formatSigned(it, mathSymbol = "-", customCurrencySymbol = currencySymbol),
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
        }
        onlineCompletedV2Model.cash_voucher?.takeIf { it > 0 }?.let {
            printTwoColumnRow(
                ResourceStrings.getString2(R.string.new_fee_cash_voucher),
                MoneyFormatter.formatSigned(it, mathSymbol = "-", customCurrencySymbol = currencySymbol),
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
        }
        printText(" ", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
    }

    /**
     * Prints the in-store completed-order summary for the V2 model. It keeps the title and
     * currency defaults and broadly the same order as printInStoreCompletedSummary, but reads
     * pre-tax product and extra needing totals and single special discount and additional cost
     * fields instead of lists, and adds VAT-exempt sales, cash discount, gratuity, commission fee
     * and cash voucher rows. Tax appears twice: tax among the charges and total_tax after refunds.
     */
    fun printInStoreCompletedSummaryV2(
        title: String = ResourceStrings.getString2(R.string.print_completed_orders_summary),
        printerEntity: PrinterEntity,
        report: InStoreCompletedOrderSummaryV2Model,
        customCurrencySymbol: String = "",
    ) {
        printText(title, bold = true, align = "left", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)

        // Product and extra needing amounts always print, 0 when null.
        printTwoColumnRow(
            ResourceStrings.getString2(R.string.new_fee_product_amount),
            MoneyFormatter.formatSigned(report.product_total_pre_tax ?: 0L, customCurrencySymbol = customCurrencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        printTwoColumnRow(
            ResourceStrings.getString2(R.string.new_fee_extra_needing),
            MoneyFormatter.formatSigned(report.extra_needing_total_pre_tax ?: 0L, customCurrencySymbol = customCurrencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        // Dish discount and VAT-exempt sales both print with "-", and only when above zero.
        report.special_discount?.takeIf { it > 0L }?.let {
            printTwoColumnRow(
                ResourceStrings.getString2(R.string.new_fee_dish_discount),
                MoneyFormatter.formatSigned(it, mathSymbol = "-", customCurrencySymbol = customCurrencySymbol),
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
        }

        report.vat_exempt_sales?.takeIf { it > 0L }?.let {
            printTwoColumnRow(
                ResourceStrings.getString2(R.string.new_fee_vat_exempt_sales),
                MoneyFormatter.formatSigned(it, mathSymbol = "-", customCurrencySymbol = customCurrencySymbol),
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
        }

        // Order discount and cash discount always print with "-", 0 when null.
        printTwoColumnRow(
            ResourceStrings.getString2(R.string.new_fee_discount),
            MoneyFormatter.formatSigned(report.discount ?: 0L, mathSymbol = "-", customCurrencySymbol = customCurrencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        printTwoColumnRow(
            ResourceStrings.getString2(R.string.cash_discount),
            MoneyFormatter.formatSigned(report.cash_discount ?: 0L, mathSymbol = "-", customCurrencySymbol = customCurrencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        // The coupon row is conditional here, whereas the non-V2 summary always prints its voucher
        // row.
        report.coupon?.takeIf { it > 0L }?.let {
            printTwoColumnRow(
                ResourceStrings.getString2(R.string.voucher_total),
                MoneyFormatter.formatSigned(it, mathSymbol = "-", customCurrencySymbol = customCurrencySymbol),
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
        }

        // Rows that add to the bill print without a symbol and only when above zero; the temporary
        // charge row below is the exception and always prints.
        report.service_fee?.takeIf { it > 0L }?.let {
            printTwoColumnRow(
                ResourceStrings.getString2(R.string.new_print_service_fee),
                MoneyFormatter.formatSigned(it, customCurrencySymbol = customCurrencySymbol),
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
        }

        report.additional_costs?.takeIf { it > 0L }?.let {
            printTwoColumnRow(
                ResourceStrings.getString2(R.string.new_fee_additional_charge),
                MoneyFormatter.formatSigned(it, customCurrencySymbol = customCurrencySymbol),
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
        }

        // Temporary charge always prints, 0 when null.
        printTwoColumnRow(
            ResourceStrings.getString2(R.string.print_temporary_charge),
            MoneyFormatter.formatSigned(report.temporary_charge ?: 0L, customCurrencySymbol = customCurrencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        report.package_fee?.takeIf { it > 0L }?.let {
            printTwoColumnRow(
                ResourceStrings.getString2(R.string.common_packing_fee),
                MoneyFormatter.formatSigned(it, customCurrencySymbol = customCurrencySymbol),
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
        }

        report.delivery_fee?.takeIf { it > 0L }?.let {
            printTwoColumnRow(
                ResourceStrings.getString2(R.string.print_delivery_fee),
                MoneyFormatter.formatSigned(it, customCurrencySymbol = customCurrencySymbol),
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
        }

        // Tax always prints, 0 when null, with no math symbol, so a negative tax value goes to
        // formatSigned as a negative number.
        printTwoColumnRow(
            ResourceStrings.getString2(R.string.new_fee_tax),
            MoneyFormatter.formatSigned(report.tax ?: 0L, customCurrencySymbol = customCurrencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        // Online tips, gratuity and commission fee each print only when above zero.
        report.online_tips_amount?.takeIf { it > 0L }?.let {
            printTwoColumnRow(
                ResourceStrings.getString2(R.string.print_online_tips),
                MoneyFormatter.formatSigned(it, customCurrencySymbol = customCurrencySymbol),
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
        }

        report.gratuity?.takeIf { it > 0L }?.let {
            printTwoColumnRow(
                ResourceStrings.getString2(R.string.new_print_gratuity_amount),
                MoneyFormatter.formatSigned(it, customCurrencySymbol = customCurrencySymbol),
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
        }

        report.commission_fee?.takeIf { it > 0L }?.let {
            printTwoColumnRow(
                ResourceStrings.getString2(R.string.print_commission_fee),
                MoneyFormatter.formatSigned(it, customCurrencySymbol = customCurrencySymbol),
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
        }

        // The same sign flip as the non-V2 rounding row: a round_down of -2 is formatted from 2
        // with "+", 4 from 4 with "-", and 0 or null print "0".
        printTwoColumnRow(
            ResourceStrings.getString2(R.string.new_fee_rounding),
            report.round_down?.let {
                if (it == 0L) "0"
                else if (it < 0) MoneyFormatter.formatSigned(abs(it), mathSymbol = "+", customCurrencySymbol = customCurrencySymbol)
                else MoneyFormatter.formatSigned(abs(it), mathSymbol = "-", customCurrencySymbol = customCurrencySymbol)
            } ?: "0",
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        // The cash voucher comes after rounding here and prints as a deduction only when above
        // zero.
        report.cash_voucher?.takeIf { it > 0L }?.let {
            printTwoColumnRow(
                ResourceStrings.getString2(R.string.new_fee_cash_voucher),
                MoneyFormatter.formatSigned(it, mathSymbol = "-", customCurrencySymbol = customCurrencySymbol),
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
        }

        // Total paid and total refunded always print; the refund carries "-".
        printTwoColumnRow(
            ResourceStrings.getString2(R.string.print_total_paid),
            MoneyFormatter.formatSigned(report.total_paid ?: 0L, customCurrencySymbol = customCurrencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        printTwoColumnRow(
            ResourceStrings.getString2(R.string.print_total_refunded),
            MoneyFormatter.formatSigned(report.total_refund ?: 0L, mathSymbol = "-", customCurrencySymbol = customCurrencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        // Total tax is split into magnitude and sign: -120 is formatted from 120 with "-", 120
        // from 120 with an empty symbol, and null or 0 from 0 with an empty symbol. Unlike the
        // payable tax rows elsewhere, a positive total is not marked as a deduction, and this row
        // always prints.
        printTwoColumnRow(
            ResourceStrings.getString2(R.string.common_total_tax),
            MoneyFormatter.formatSigned(abs(report.total_tax ?: 0L), mathSymbol = if ((report.total_tax ?: 0L) < 0) "-" else "", customCurrencySymbol = customCurrencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        printTwoColumnRow(
            ResourceStrings.getString2(R.string.print_actual_sales),
            MoneyFormatter.formatSigned(report.actual_sales ?: 0L, customCurrencySymbol = customCurrencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        // Order counts below this divider use a 0L fallback, so a null count prints as 0.
        printDividerLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)

        printTwoColumnRow(
            ResourceStrings.getString2(R.string.print_paid_orders_qty),
            "${report.paid_quantity ?: 0L}",
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )
        printTwoColumnRow(ResourceStrings.getString2(R.string.print_refunded_orders_qty), "${report.refunded_quantity ?: 0L}", deviceSn = printerEntity.sn, printerEntity = printerEntity)
        printText(" ", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
    }

    /**
     * Prints a tips report: a header row, a divider, then cash, third-party and other (non_cash)
     * tips and the tips total, all always printed with 0 for null. tips_total is taken from the
     * model, not recomputed from the three rows above it.
     */
    fun printInStoreTipsReport(printerEntity: PrinterEntity, model: InStoreTipsReportModel, currencySymbol: String) {
        printText(ResourceStrings.getString2(R.string.tips_tips_report), bold = true, align = "left", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)

        // The header row uses the two-column layout with label strings in both columns, acting as
        // column titles for the amount rows below.
        printTwoColumnRow(ResourceStrings.getString2(R.string.print_report_notes), ResourceStrings.getString2(R.string.print_price), deviceSn = printerEntity.sn, printerEntity = printerEntity)
        printDividerLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)

        printTwoColumnRow(
            ResourceStrings.getString2(R.string.tips_cash_tips),
            MoneyFormatter.formatSigned(model.cash_tips ?: 0L, customCurrencySymbol = currencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        printTwoColumnRow(
            ResourceStrings.getString2(R.string.tips_third_party_payment_tips),
            MoneyFormatter.formatSigned(model.third_party_payment ?: 0L, customCurrencySymbol = currencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        printTwoColumnRow(
            ResourceStrings.getString2(R.string.tips_other_tips),
            MoneyFormatter.formatSigned(model.non_cash ?: 0L, customCurrencySymbol = currencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        // The tips total is the last always-printed row; the optional gratuity row can still
        // follow it.
        printTwoColumnRow(
            ResourceStrings.getString2(R.string.tips_total_tips),
            MoneyFormatter.formatSigned(model.tips_total ?: 0L, customCurrencySymbol = currencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        // Gratuity is printed only when above zero, after the tips total.
        model.gratuity?.takeIf { it > 0 }?.let {
            printTwoColumnRow(
                ResourceStrings.getString2(R.string.new_print_gratuity_amount),
                MoneyFormatter.formatSigned(it, customCurrencySymbol = currencySymbol),
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
        }
        printText(" ", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
    }

    /**
     * Prints pay-in and pay-out breakdowns, each opened by a label-only row and closed by its own
     * total, then the difference. Every amount row always prints with null read as 0, and none
     * carries a math symbol, so pay-out figures are not marked with "-".
     */
    fun printCashDrawerReport(printerEntity: PrinterEntity, cashDrawerReport: CashDrawerReportModel, currencySymbol: String) {
        printText(ResourceStrings.getString2(R.string.print_pay_in_pay_out), bold = true, align = "left", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
        // The empty right column turns this row into a heading for the pay-in rows that follow.
        printTwoColumnRow(ResourceStrings.getString2(R.string.print_pay_in), "", deviceSn = printerEntity.sn, printerEntity = printerEntity)

        printTwoColumnRow(
            ResourceStrings.getString2(R.string.print_notes_add_change),
            MoneyFormatter.formatSigned(cashDrawerReport.pay_in_add_change ?: 0L, customCurrencySymbol = currencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        printTwoColumnRow(
            ResourceStrings.getString2(R.string.print_routine_deposit),
            MoneyFormatter.formatSigned(cashDrawerReport.pay_in_routine_deposit ?: 0L, customCurrencySymbol = currencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        printTwoColumnRow(
            ResourceStrings.getString2(R.string.print_other),
            MoneyFormatter.formatSigned(cashDrawerReport.pay_in_other ?: 0L, customCurrencySymbol = currencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        printTwoColumnRow(
            ResourceStrings.getString2(R.string.common_total),
            MoneyFormatter.formatSigned(cashDrawerReport.pay_in_total ?: 0L, customCurrencySymbol = currencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        // This divider separates the pay-in block from the pay-out block.
        printDividerLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)

        printTwoColumnRow(ResourceStrings.getString2(R.string.print_pay_out), "", deviceSn = printerEntity.sn, printerEntity = printerEntity)

        // Cash withdrawal, inventory purchase and other pay-outs print in this fixed order, each 0
        // when null.
        printTwoColumnRow(
            ResourceStrings.getString2(R.string.print_cash_withdrawal),
            MoneyFormatter.formatSigned(cashDrawerReport.pay_out_cash_withdrawal ?: 0L, customCurrencySymbol = currencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        printTwoColumnRow(
            ResourceStrings.getString2(R.string.print_buy_inventory),
            MoneyFormatter.formatSigned(cashDrawerReport.pay_out_buy_inventory ?: 0L, customCurrencySymbol = currencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        printTwoColumnRow(
            ResourceStrings.getString2(R.string.print_other),
            MoneyFormatter.formatSigned(cashDrawerReport.pay_out_other ?: 0L, customCurrencySymbol = currencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )
        printTwoColumnRow(
            ResourceStrings.getString2(R.string.common_total),
            MoneyFormatter.formatSigned(cashDrawerReport.pay_out_total ?: 0L, customCurrencySymbol = currencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )
        // difference is read from the model, not computed here from pay_in_total and
        // pay_out_total, and it follows the pay-out total with no divider between them.
        printTwoColumnRow(
            ResourceStrings.getString2(R.string.print_difference),
            MoneyFormatter.formatSigned(cashDrawerReport.difference ?: 0L, customCurrencySymbol = currencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )
        printText(" ", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
    }

    /**
     * Prints one three-column row per category (name, quantity, amount) under a header and a
     * divider. There is no total row, unlike the extra needing and product reports, and a null
     * items list prints only the header and divider.
     */
    fun printCategoryReport(printerEntity: PrinterEntity, report: AmountQuantityReportModel, customCurrencySymbol: String) {
        printText(ResourceStrings.getString2(R.string.print_category_report), bold = true, align = "left", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)

        // The three width ratios add up to 1.00 (0.53 + 0.16 + 0.31), and the same values are
        // passed on every printItemRow call in this object, so header, item and total rows share
        // one column split.
        printItemRow(
            ResourceStrings.getString2(R.string.print_report_category),
            ResourceStrings.getString2(R.string.print_quantity),
            ResourceStrings.getString2(R.string.print_price),
            nameRatio = 0.53, numRatio = 0.16, priceRatio = 0.31,
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        printDividerLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)
        // Each item's name falls back to empty and its amount to 0; the quantity is turned into
        // text with toString.
        report.items?.forEach {
            printItemRow(
                it.name ?: "",
                it.quantity.toString(),
                MoneyFormatter.formatSigned(it.amount ?: 0L, customCurrencySymbol = customCurrencySymbol),
                nameRatio = 0.53, numRatio = 0.16, priceRatio = 0.31,
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
        }
        printText(" ", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
    }

    /**
     * Counts-only report: it takes no currency symbol and prints no amount column, so it uses
     * two-column rows of name and quantity and ends with a total quantity from report.quantity.
     */
    fun printExtraOptionsReport(printerEntity: PrinterEntity, report: AmountQuantityReportModel) {
        printText(ResourceStrings.getString2(R.string.common_extra_options_report), bold = true, align = "left", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)

        printTwoColumnRow(
            ResourceStrings.getString2(R.string.common_extra_options),
            ResourceStrings.getString2(R.string.print_quantity),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        printDividerLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)
        report.items?.forEach {
            printTwoColumnRow(
                it.name ?: "",
                it.quantity.toString(),
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
        }
        // The second divider sets the total apart from the item rows.
        printDividerLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)
        printTwoColumnRow(
            ResourceStrings.getString2(R.string.common_total),
            report.quantity.toString(),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )
        printText(" ", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
    }

    /**
     * Same layout as the category report, plus a divider and a total row built from
     * report.quantity and report.amount, with the amount 0 when null.
     */
    fun printExtraNeedingReport(printerEntity: PrinterEntity, report: AmountQuantityReportModel, customCurrencySymbol: String) {
        printText(ResourceStrings.getString2(R.string.print_extra_needing_report), bold = true, align = "left", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)

        printItemRow(
            ResourceStrings.getString2(R.string.print_extra_needing),
            ResourceStrings.getString2(R.string.print_quantity),
            ResourceStrings.getString2(R.string.print_price),
            nameRatio = 0.53, numRatio = 0.16, priceRatio = 0.31,
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        printDividerLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)
        report.items?.forEach {
            printItemRow(
                it.name ?: "",
                it.quantity.toString(),
                MoneyFormatter.formatSigned(it.amount ?: 0L, customCurrencySymbol = customCurrencySymbol),
                nameRatio = 0.53, numRatio = 0.16, priceRatio = 0.31,
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
        }
        printDividerLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)
        // The total row comes from the model's own quantity and amount, not a sum of the rows
        // above it.
        printItemRow(
            ResourceStrings.getString2(R.string.common_total),
            report.quantity.toString(),
            MoneyFormatter.formatSigned(report.amount ?: 0L, customCurrencySymbol = customCurrencySymbol),
            nameRatio = 0.53, numRatio = 0.16, priceRatio = 0.31,
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )
        printText(" ", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
    }

    /**
     * Same three-column layout as the category report, headed by a name column, with no total row.
     */
    fun printInStorePerformanceReport(printerEntity: PrinterEntity, inStorePerformanceReport: AmountQuantityReportModel, currencySymbol: String) {
        printText(ResourceStrings.getString2(R.string.print_in_store_performance_report), bold = true, align = "left", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)

        printItemRow(
            ResourceStrings.getString2(R.string.print_name),
            ResourceStrings.getString2(R.string.print_quantity),
            ResourceStrings.getString2(R.string.print_price),
            nameRatio = 0.53, numRatio = 0.16, priceRatio = 0.31,
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        printDividerLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)
        inStorePerformanceReport.items?.forEach {
            printItemRow(
                it.name ?: "",
                it.quantity.toString(),
                MoneyFormatter.formatSigned(it.amount ?: 0L, customCurrencySymbol = currencySymbol),
                nameRatio = 0.53, numRatio = 0.16, priceRatio = 0.31,
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
        }

        printText(" ", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
    }

    /**
     * Prints each product and, under it, its sub_list entries, then a divider and a total row. The
     * body matches printProduct call for call, so a layout change made in one method is not picked
     * up by the other.
     */
    fun printProductReport(printerEntity: PrinterEntity, productReport: AmountQuantityReportModel, currencySymbol: String) {
        printText(
            ResourceStrings.getString2(R.string.print_product_report),
            bold = true,
            align = "left",
            deviceSn = printerEntity.sn,
            brand = printerEntity.printer_brand,
            paperType = printerEntity.printer_mode
        )

        printItemRow(
            ResourceStrings.getString2(R.string.print_product),
            ResourceStrings.getString2(R.string.print_quantity),
            ResourceStrings.getString2(R.string.print_price),
            nameRatio = 0.53, numRatio = 0.16, priceRatio = 0.31,
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        // Rows print in the order of productReport.items; nothing here sorts or groups them.
        printDividerLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)
        productReport.items?.forEach {
            printItemRow(
                it.name ?: "",
                it.quantity.toString(),
                MoneyFormatter.formatSigned(it.amount ?: 0L, customCurrencySymbol = currencySymbol),
                nameRatio = 0.53, numRatio = 0.16, priceRatio = 0.31,
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
            // Sub rows print right after their parent row and before the next product, so each
            // product's entries stay together; a null sub_list prints no sub rows, and the
            // two-space prefix takes room from the 0.53 name column.
            it.sub_list?.forEach { subItem ->
                printItemRow(
                    "  " + (subItem.name ?: ""),
                    subItem.quantity.toString(),
                    MoneyFormatter.formatSigned(subItem.amount ?: 0L, customCurrencySymbol = currencySymbol),
                    nameRatio = 0.53, numRatio = 0.16, priceRatio = 0.31,
                    deviceSn = printerEntity.sn, printerEntity = printerEntity
                )
            }
        }
        printDividerLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)
        // The total uses productReport.quantity and amount as stored, so it is not a sum of the
        // product and sub rows above it.
        printItemRow(
            ResourceStrings.getString2(R.string.common_total),
            productReport.quantity.toString(),
            MoneyFormatter.formatSigned(productReport.amount ?: 0L, customCurrencySymbol = currencySymbol),
            nameRatio = 0.53, numRatio = 0.16, priceRatio = 0.31,
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        printText(" ", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
    }

    /**
     * Takes a plain non-null list rather than a model, so the loop runs with no null check; an
     * empty list prints only the header and divider. Each row shows the source (empty when null),
     * its quantity and its amount, and there is no total row.
     */
    fun printOrderSourceReport(printerEntity: PrinterEntity, orderSourceList: List<OrderSourceModel>, currencySymbol: String) {
        printText(ResourceStrings.getString2(R.string.print_order_source_report), bold = true, align = "left", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
        printItemRow(
            ResourceStrings.getString2(R.string.print_source),
            ResourceStrings.getString2(R.string.print_quantity),
            ResourceStrings.getString2(R.string.print_price),
            nameRatio = 0.53, numRatio = 0.16, priceRatio = 0.31,
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )
        printDividerLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)
        orderSourceList.forEach {
            printItemRow(
                it.source ?: "",
                it.quantity.toString(),
                MoneyFormatter.formatSigned(it.amount ?: 0L, customCurrencySymbol = currencySymbol),
                nameRatio = 0.53, numRatio = 0.16, priceRatio = 0.31,
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
        }
        printText(" ", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
    }

    /**
     * Prints the sales summary in four blocks split by three dividers: product, extra needing and
     * per-dish taxes; gross sales with special and order discounts; net sales with fees, extra
     * costs, temporary charge, voucher and rounding; and finally total sales. Each subtotal is
     * read from the model, not summed from the rows above it.
     */
    fun printSalesSummaryReport(printerEntity: PrinterEntity, salesSummaryReport: SalesSummaryModel, currencySymbol: String) {
        printText(ResourceStrings.getString2(R.string.print_sales_summary), bold = true, align = "left", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)

        printTwoColumnRow(
            ResourceStrings.getString2(R.string.print_product),
            MoneyFormatter.formatSigned(salesSummaryReport.product_sales_total ?: 0L, customCurrencySymbol = currencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        printTwoColumnRow(
            ResourceStrings.getString2(R.string.print_extra_needing),
            MoneyFormatter.formatSigned(salesSummaryReport.extra_needing_sales_total ?: 0L, customCurrencySymbol = currencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        // Per-dish tax entries print only when above zero, labelled with their own name and
        // without a math symbol.
        salesSummaryReport.dishes_taxes?.forEach {
            if (it.amount > 0) {
                printTwoColumnRow(left = it.name, right = MoneyFormatter.formatSigned(it.amount, customCurrencySymbol = currencySymbol), deviceSn = printerEntity.sn, printerEntity = printerEntity)
            }
        }

        printDividerLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)

        // Gross sales opens the second block, 0 when null.
        printTwoColumnRow(
            ResourceStrings.getString2(R.string.print_gross_sales),
            MoneyFormatter.formatSigned(salesSummaryReport.gross_sales ?: 0L, customCurrencySymbol = currencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        // Each special discount prints as a deduction under the pay_discount_name label, before
        // the order discount.
        salesSummaryReport.special_discount_list?.forEach {
            printTwoColumnRow(
                ResourceStrings.getFormattedString(R.string.pay_discount_name, it.name),
                MoneyFormatter.formatSigned(it.amount, mathSymbol = "-", customCurrencySymbol = currencySymbol),
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
        }

        printTwoColumnRow(
            ResourceStrings.getString2(R.string.pay_order_discount),
            MoneyFormatter.formatSigned(salesSummaryReport.discount_total ?: 0L, mathSymbol = "-", customCurrencySymbol = currencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        printDividerLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)

        // Net sales opens the third block; the rows after it adjust it toward total sales.
        printTwoColumnRow(
            ResourceStrings.getString2(R.string.print_net_sales),
            MoneyFormatter.formatSigned(salesSummaryReport.net_sales ?: 0L, customCurrencySymbol = currencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        salesSummaryReport.service_fee?.takeIf { it > 0L }?.let {
            printTwoColumnRow(
                ResourceStrings.getString2(R.string.new_print_service_fee),
                MoneyFormatter.formatSigned(it, customCurrencySymbol = currencySymbol),
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
        }

        // The packing fee here uses the new_print_packing_fee label rather than the
        // common_packing_fee label used by the other summaries.
        salesSummaryReport.package_fee?.takeIf { it > 0L }?.let {
            printTwoColumnRow(
                ResourceStrings.getString2(R.string.new_print_packing_fee),
                MoneyFormatter.formatSigned(it, customCurrencySymbol = currencySymbol),
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
        }

        // Extra cost entries print one row each under their own name, only when above zero.
        salesSummaryReport.additional_costs_total_list?.forEach {
            if (it.amount > 0) {
                printTwoColumnRow(it.name, MoneyFormatter.formatSigned(it.amount, customCurrencySymbol = currencySymbol), deviceSn = printerEntity.sn, printerEntity = printerEntity)
            }
        }

        printTwoColumnRow(
            ResourceStrings.getString2(R.string.print_temporary_charge),
            MoneyFormatter.formatSigned(salesSummaryReport.temporary_charge_total ?: 0L, customCurrencySymbol = currencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        // The voucher row always prints, as a deduction with "-".
        printTwoColumnRow(
            ResourceStrings.getString2(R.string.voucher),
            MoneyFormatter.formatSigned(salesSummaryReport.coupon_total ?: 0L, mathSymbol = "-", customCurrencySymbol = currencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        // The rounding row, under the print_round_down label, uses the same flip as the summaries:
        // -7 is formatted from 7 with "+", 7 from 7 with "-", and 0 or null print "0".
        printTwoColumnRow(
            ResourceStrings.getString2(R.string.print_round_down),
            salesSummaryReport.round_down_total?.let {
                if (it == 0L) {
                    "0"
                } else {
                    if (it < 0) {
                        MoneyFormatter.formatSigned(abs(it), mathSymbol = "+", customCurrencySymbol = currencySymbol)
                    } else {
                        MoneyFormatter.formatSigned(abs(it), mathSymbol = "-", customCurrencySymbol = currencySymbol)
                    }
                }
            } ?: "0",
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        printDividerLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)

        // Total sales closes the report and always prints, 0 when null.
        printTwoColumnRow(
            ResourceStrings.getString2(R.string.print_total_sales),
            MoneyFormatter.formatSigned(salesSummaryReport.total_sales ?: 0L, customCurrencySymbol = currencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )
        printText(" ", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
    }

    /**
     * Prints the online completed-order summary for OnlineCompletedModel: net sales and order
     * count at the top, then product sales, per-dish taxes, fees, named extra fees, coupon and
     * payable tax. Every row below product sales prints only when above zero, and the coupon and
     * payable tax carry "-". Unlike printOnlineCompletedSummary, it reads extra fees as a named
     * list and shows net_sales_amount under the price label.
     */
    fun printOnlineOrderSummaryReport(printerEntity: PrinterEntity, onlineOrderSummaryReport: OnlineCompletedModel, currencySymbol: String) {
        printText(ResourceStrings.getString2(R.string.print_completed_orders_summary), bold = true, align = "left", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
        printTwoColumnRow(
            ResourceStrings.getString2(R.string.print_price),
            MoneyFormatter.formatSigned(onlineOrderSummaryReport.net_sales_amount ?: 0L, customCurrencySymbol = currencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )
        printTwoColumnRow(ResourceStrings.getString2(R.string.print_report_orders), "${onlineOrderSummaryReport.order_quantity}", deviceSn = printerEntity.sn, printerEntity = printerEntity)
        // The divider splits the headline figures from the breakdown.
        printDividerLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)
        printTwoColumnRow(
            ResourceStrings.getString2(R.string.print_product),
            MoneyFormatter.formatSigned(onlineOrderSummaryReport.product_sales_amount ?: 0L, customCurrencySymbol = currencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )
        // A per-dish tax row prints only when its amount, null read as 0, is above zero, labelled
        // with the tax name or empty.
        onlineOrderSummaryReport.dishes_taxes?.forEach {
            if ((it.amount ?: 0L) > 0L) {
                printTwoColumnRow(
                    it.name ?: "",
                    MoneyFormatter.formatSigned(it.amount ?: 0L, customCurrencySymbol = currencySymbol),
                    deviceSn = printerEntity.sn, printerEntity = printerEntity
                )
            }
        }

        onlineOrderSummaryReport.service_fee?.takeIf { it > 0L }?.let {
            printTwoColumnRow(
                ResourceStrings.getString2(R.string.new_print_service_fee),
                MoneyFormatter.formatSigned(it, customCurrencySymbol = currencySymbol),
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
        }
        onlineOrderSummaryReport.package_fee?.takeIf { it > 0L }?.let {
            printTwoColumnRow(
                ResourceStrings.getString2(R.string.common_packing_fee),
                MoneyFormatter.formatSigned(it, customCurrencySymbol = currencySymbol),
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
        }

        onlineOrderSummaryReport.delivery_fee?.takeIf { it > 0L }?.let {
            printTwoColumnRow(
                ResourceStrings.getString2(R.string.print_delivery_fee),
                MoneyFormatter.formatSigned(it, customCurrencySymbol = currencySymbol),
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
        }

        // extra_fee is a list here, each entry printed on its own row under its own name when
        // above zero.
        onlineOrderSummaryReport.extra_fee?.forEach {
            if (it.amount > 0) {
                printTwoColumnRow(
                    it.name,
                    MoneyFormatter.formatSigned(it.amount, customCurrencySymbol = currencySymbol),
                    deviceSn = printerEntity.sn, printerEntity = printerEntity
                )
            }
        }

        // Coupon and payable tax close the report as deductions; there is no total row after them.
        onlineOrderSummaryReport.coupon_amount?.takeIf { it > 0L }?.let {
            printTwoColumnRow(
                ResourceStrings.getString2(R.string.print_coupon),
                MoneyFormatter.formatSigned(it, mathSymbol = "-", customCurrencySymbol = currencySymbol),
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
        }

        onlineOrderSummaryReport.payable_tax_total?.takeIf { it > 0L }?.let {
            printTwoColumnRow(
                ResourceStrings.getString2(R.string.common_total_tax),
                MoneyFormatter.formatSigned(it, mathSymbol = "-", customCurrencySymbol = currencySymbol),
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
        }
        printText(" ", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
    }

    /**
     * Prints counts and amounts of special events: cancelled orders and dishes, special discounts,
     * order discounts, vouchers, cash rounding, open prices, refunds and temporary charges. Every
     * row except the special discount list always prints. Amounts carry no math symbol, even for
     * discounts and refunds, so a discount of 300 is formatted from 300 unsigned, while the
     * summaries give the same kind of figure a "-". The rounding row is the one exception and uses
     * the sign flip.
     */
    fun printSpecialCaseReport(printerEntity: PrinterEntity, report: SpecialCaseReportModel, customCurrencySymbol: String) {
        printText(ResourceStrings.getString2(R.string.print_report_special_case), bold = true, align = "left", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)

        // The header reuses the report title string as the name-column heading.
        printItemRow(
            ResourceStrings.getString2(R.string.print_report_special_case),
            ResourceStrings.getString2(R.string.print_quantity),
            ResourceStrings.getString2(R.string.print_price),
            nameRatio = 0.53, numRatio = 0.16, priceRatio = 0.31,
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        printDividerLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)
        // Cancelled orders and cancelled dishes each print their count and amount, with the amount
        // 0 when null.
        printItemRow(
            ResourceStrings.getString2(R.string.print_cancel_order),
            "${report.cancelled_order_quantity}",
            MoneyFormatter.formatSigned(report.cancelled_order_amount ?: 0L, customCurrencySymbol = customCurrencySymbol),
            nameRatio = 0.53, numRatio = 0.16, priceRatio = 0.31,
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        printItemRow(
            ResourceStrings.getString2(R.string.print_cancel_product),
            "${report.cancelled_dishes_quantity}",
            MoneyFormatter.formatSigned(report.cancelled_dishes_amount ?: 0L, customCurrencySymbol = customCurrencySymbol),
            nameRatio = 0.53, numRatio = 0.16, priceRatio = 0.31,
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        // One row per special discount with its own count and amount, labelled through the
        // pay_discount_name format string.
        report.special_discount_list?.forEach {
            printItemRow(
                ResourceStrings.getFormattedString(R.string.pay_discount_name, it.name),
                "${it.quantity}",
                MoneyFormatter.formatSigned(it.amount, customCurrencySymbol = customCurrencySymbol),
                nameRatio = 0.53, numRatio = 0.16, priceRatio = 0.31,
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
        }
        // The order discount and voucher rows follow the special discounts; the voucher count
        // falls back to 0.
        printItemRow(
            ResourceStrings.getString2(R.string.pay_order_discount),
            "${report.discount_quantity}",
            MoneyFormatter.formatSigned(report.discount_amount ?: 0L, customCurrencySymbol = customCurrencySymbol),
            nameRatio = 0.53, numRatio = 0.16, priceRatio = 0.31,
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )
        printItemRow(
            ResourceStrings.getString2(R.string.voucher),
            "${report.coupon_quantity ?: 0}",
            MoneyFormatter.formatSigned(report.coupon_amount ?: 0L, customCurrencySymbol = customCurrencySymbol),
            nameRatio = 0.53, numRatio = 0.16, priceRatio = 0.31,
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )
        // Rounding count and amount: a stored -4 is formatted from 4 with "+", 6 from 6 with "-",
        // and 0 or null print "0" in the price column.
        printItemRow(
            ResourceStrings.getString2(R.string.new_print_cash_round_down),
            "${report.round_down_quantity}",
            report.round_down_amount?.let {
                if (it == 0L) {
                    "0"
                } else {
                    if (it < 0) {
                        MoneyFormatter.formatSigned(abs(it), mathSymbol = "+", customCurrencySymbol = customCurrencySymbol)
                    } else {
                        MoneyFormatter.formatSigned(abs(it), mathSymbol = "-", customCurrencySymbol = customCurrencySymbol)
                    }
                }
            } ?: "0",
            nameRatio = 0.53, numRatio = 0.16, priceRatio = 0.31,
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        // Open price, refund and temporary charge rows close the list, each with its count and an
        // amount of 0 when null.
        printItemRow(
            ResourceStrings.getString2(R.string.print_special_case_type_open_price),
            "${report.open_price_quantity}",
            MoneyFormatter.formatSigned(report.open_price_amount ?: 0L, customCurrencySymbol = customCurrencySymbol),
            nameRatio = 0.53, numRatio = 0.16, priceRatio = 0.31,
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        printItemRow(
            ResourceStrings.getString2(R.string.print_special_case_type_refund),
            "${report.refunded_quantity}",
            MoneyFormatter.formatSigned(report.refunded_amount ?: 0L, customCurrencySymbol = customCurrencySymbol),
            nameRatio = 0.53, numRatio = 0.16, priceRatio = 0.31,
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        printItemRow(
            ResourceStrings.getString2(R.string.print_temporary_charge),
            "${report.temporary_charge_quantity}",
            MoneyFormatter.formatSigned(report.temporary_charge_amount ?: 0L, customCurrencySymbol = customCurrencySymbol),
            nameRatio = 0.53, numRatio = 0.16, priceRatio = 0.31,
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        printText(" ", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
    }

    /**
     * Prints the product report with sub entries under each product and a total row; it makes the
     * same calls as printProductReport, so either method yields the same output for the same data.
     */
    fun printProduct(printerEntity: PrinterEntity, report: AmountQuantityReportModel, customCurrencySymbol: String) {
        printText(ResourceStrings.getString2(R.string.print_product_report), bold = true, align = "left", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)

        printItemRow(
            ResourceStrings.getString2(R.string.print_product),
            ResourceStrings.getString2(R.string.print_quantity),
            ResourceStrings.getString2(R.string.print_price),
            nameRatio = 0.53, numRatio = 0.16, priceRatio = 0.31,
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )

        printDividerLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)
        // Products print in list order, each followed straight away by its own sub entries.
        report.items?.forEach {
            printItemRow(
                it.name ?: "",
                it.quantity.toString(),
                MoneyFormatter.formatSigned(it.amount ?: 0L, customCurrencySymbol = customCurrencySymbol),
                nameRatio = 0.53, numRatio = 0.16, priceRatio = 0.31,
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
            // sub items are indented through the row prefix
            it.sub_list?.forEach { subItem ->
                printItemRow(
                    "  " + (subItem.name ?: ""),
                    subItem.quantity.toString(),
                    MoneyFormatter.formatSigned(subItem.amount ?: 0L, customCurrencySymbol = customCurrencySymbol),
                    nameRatio = 0.53, numRatio = 0.16, priceRatio = 0.31,
                    deviceSn = printerEntity.sn, printerEntity = printerEntity
                )
            }
        }
        printDividerLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)
        // The total uses report.quantity and report.amount as stored, not a sum of the rows above
        // it.
        printItemRow(
            ResourceStrings.getString2(R.string.common_total),
            report.quantity.toString(),
            MoneyFormatter.formatSigned(report.amount ?: 0L, customCurrencySymbol = customCurrencySymbol),
            nameRatio = 0.53, numRatio = 0.16, priceRatio = 0.31,
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )
        printText(" ", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
    }

    /**
     * Prints payable taxes by name, an optional refunded-order tax deduction, and a total from
     * report.amount. The header is a three-column row with an empty quantity column, while the tax
     * lines and the total are two-column rows.
     */
    fun printTax(printerEntity: PrinterEntity, report: TaxReportModel, customCurrencySymbol: String) {
        printText(ResourceStrings.getString2(R.string.print_tax), bold = true, align = "left", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
        printItemRow(
            ResourceStrings.getString2(R.string.common_tax),
            "",
            ResourceStrings.getString2(R.string.print_price),
            nameRatio = 0.53, numRatio = 0.16, priceRatio = 0.31,
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )
        printDividerLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)
        // A tax line prints only when its amount, null read as 0, is above zero; its label falls
        // back to empty when name is null.
        report.payable_taxes?.forEach {
            if ((it.amount ?: 0L) > 0) {
                printTwoColumnRow(it.name ?: "", MoneyFormatter.formatSigned(it.amount ?: 0L, customCurrencySymbol = customCurrencySymbol), deviceSn = printerEntity.sn, printerEntity = printerEntity)
            }
        }

        // The refunded-order tax row appears only when above zero and carries "-": a value of 80
        // is formatted from 80 with "-", while 0, null or -80 print nothing.
        if ((report.refund_order_tax ?: 0L) > 0) {
            printTwoColumnRow(
                ResourceStrings.getString2(R.string.new_fee_tax_from_refund_order),
                MoneyFormatter.formatSigned(report.refund_order_tax ?: 0L, mathSymbol = "-", customCurrencySymbol = customCurrencySymbol),
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
        }
        printDividerLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)
        // The total comes from report.amount as stored and always prints; it is not recomputed
        // from the rows above it.
        printTwoColumnRow(
            ResourceStrings.getString2(R.string.common_total),
            MoneyFormatter.formatSigned(report.amount ?: 0L, customCurrencySymbol = customCurrencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )
        printText(" ", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
    }

    /**
     * Same layout and filters as printTax, except that each tax line is labelled with
     * nameWithRate, used as is without the empty-string fallback printTax applies to name.
     */
    fun printTaxWithRate(printerEntity: PrinterEntity, report: TaxReportModel, customCurrencySymbol: String) {
        printText(ResourceStrings.getString2(R.string.print_tax), bold = true, align = "left", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
        printItemRow(
            ResourceStrings.getString2(R.string.common_tax),
            "",
            ResourceStrings.getString2(R.string.print_price),
            nameRatio = 0.53, numRatio = 0.16, priceRatio = 0.31,
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )
        printDividerLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)
        report.payable_taxes?.forEach {
            if ((it.amount ?: 0L) > 0) {
                printTwoColumnRow(it.nameWithRate, MoneyFormatter.formatSigned(it.amount ?: 0L, customCurrencySymbol = customCurrencySymbol), deviceSn = printerEntity.sn, printerEntity = printerEntity)
            }
        }

        // The refunded-order tax row follows the same rule as in printTax: printed with "-" only
        // when above zero.
        if ((report.refund_order_tax ?: 0L) > 0) {
            printTwoColumnRow(
                ResourceStrings.getString2(R.string.new_fee_tax_from_refund_order),
                MoneyFormatter.formatSigned(report.refund_order_tax ?: 0L, mathSymbol = "-", customCurrencySymbol = customCurrencySymbol),
                deviceSn = printerEntity.sn, printerEntity = printerEntity
            )
        }
        printDividerLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)
        printTwoColumnRow(
            ResourceStrings.getString2(R.string.common_total),
            MoneyFormatter.formatSigned(report.amount ?: 0L, customCurrencySymbol = customCurrencySymbol),
            deviceSn = printerEntity.sn, printerEntity = printerEntity
        )
        printText(" ", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
    }
}
