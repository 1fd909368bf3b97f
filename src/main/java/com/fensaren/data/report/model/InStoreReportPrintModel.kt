/*
 * Groups the in-store report sections for printing: two forms of the completed order summary, plus
 * sales, checkout, tips, tax, cash drawer and special case reports, and five
 * AmountQuantityReportModel sections. Any section may be null, which is its default.
 */
package com.fensaren.data.report.model

data class InStoreReportPrintModel(
    val completed_order_summary: InStoreCompletedOrderSummaryModel? = null,
    val completed_order_summary_v2: InStoreCompletedOrderSummaryV2Model? = null,
    val sales_summary: SalesSummaryModel? = null,
    val checkout_report: InStoreCheckoutReportModel? = null,
    val tips_report: InStoreTipsReportModel? = null,
    val category_report: AmountQuantityReportModel? = null,
    val product_report: AmountQuantityReportModel? = null,
    val extra_needing_report: AmountQuantityReportModel? = null,
    val extra_option_report: AmountQuantityReportModel? = null,
    val tax_report: TaxReportModel? = null,
    val cash_drawer_report: CashDrawerReportModel? = null,
    val performance_report: AmountQuantityReportModel? = null,
    val special_case_report: SpecialCaseReportModel? = null
)
