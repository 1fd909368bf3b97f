/*
 * Logs one report print request and then sends the report to one printer once per copy. The log
 * entry is written before any printing, with the copy count and the query URL, so it is recorded
 * even when copy is zero. The suspend modifier allows the caller's coroutine to run it.
 */
package com.fensaren.phone_common.printer.view_model

import com.fensaren.data.report.model.ReportPrintDataModel
import com.fensaren.export_db.entity.PrinterEntity

import app.logging2.PrinterLog

import printer2.ReportPrinter

suspend fun PrinterBaseViewModel.reportPrintCoroutine(
    logMessage: String,
    reportUuid: String,
    start: Long,
    end: Long,
    data: ReportPrintDataModel,
    selectedBills: List<String>,
    paymentTypes: String,
    copy: Int,
    queryUrl: String,
    printer: PrinterEntity,
) {
    // This runs a single time whatever the copy count is, so three copies produce one log entry
    // and three print calls.
    PrinterLog.sendPrintLog(
            logMessage, "",
            "report", "report",
            copy, 0,
            "", 0, null,
            queryUrl,
    )

    // If copy is zero or negative, repeat does not run the block and nothing prints.
    repeat(copy) {
        ReportPrinter.printReport(
                printerEntity = printer,
                shopId = reportUuid,
                start = start,
                end = end,
                dataModel = data,
                paymentMethodTypes = selectedBills,
                paperCuttingSetting = paymentTypes,
        )
    }
}
