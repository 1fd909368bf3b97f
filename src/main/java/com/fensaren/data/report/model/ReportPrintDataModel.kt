package com.fensaren.data.report.model

/** The figures of the report sections chosen for printing, in store and online. */
data class ReportPrintDataModel(
    val in_store_report: InStoreReportPrintModel? = null,
    val online_report: OnlineReportPrintModel? = null
)
