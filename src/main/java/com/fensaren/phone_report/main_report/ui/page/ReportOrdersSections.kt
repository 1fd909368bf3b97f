/*
 * Two Compose sections of the report dashboard, for in-store and online orders. Each is a white
 * column with a title and content composables, ending with links to the print and e-mail report
 * pages. The links only pass their route string to requestPageActions, and the caller does the
 * navigation.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.phone_report.R
import reportfilter.InStoreSalesSummaryView
import reportfilter.ReportFooterContent
import reportfilter.ReportOnlineTrailingContent
import reportfilter.ReportOrderSectionContent
import reportfilter.ReportSectionContent
import reportfilter.ReportTipsContent
import reportfilter.ReportTrailingContent
import reportfilter.SectionTitle
import theme.AppTypography

/** The report pages one shop's figures of the period can be opened in: print and email. */
@Composable
private fun ReportPageLinks(requestPageActions: (String) -> Unit) {
    // Each pair holds a label resource and a route. Tapping a label calls requestPageActions with
    // its route, for example "/phone_report/new_report_print" for print.
    listOf(R.string.common_print to "/phone_report/new_report_print", R.string.report_send_to_my_e_mail to "/phone_report/report_send_email").forEach { (label, route) ->
        Text(stringResource(label), Modifier.fillMaxWidth().clickable { requestPageActions(route) }.padding(16.dp), style = AppTypography.actionText())
    }
}

/** Completed in-store orders of the period: count, sales summary, payments, order types and dishes. */
@Composable
fun InStoreOrdersSection(requestPageActions: (String) -> Unit = {}) {
    // This column scrolls by itself. With the default empty callback, the links at the bottom do
    // nothing.
    Column(Modifier.fillMaxWidth().background(Color.White).verticalScroll(rememberScrollState())) {
        SectionTitle(stringResource(R.string.report_completed_orders_summary))
        ReportTipsContent()
        InStoreSalesSummaryView()
        ReportFooterContent()
        ReportTrailingContent()
        ReportPageLinks(requestPageActions)
    }
}

/** Completed online orders of the period: count and takings. */
@Composable
fun OnlineOrdersSection(requestPageActions: (String) -> Unit) {
    // Unlike the in-store section, this column has no scroll modifier.
    Column(Modifier.fillMaxWidth().background(Color.White)) {
        SectionTitle(stringResource(R.string.report_completed_orders_summary))
        ReportOrderSectionContent()
        ReportSectionContent()
        ReportOnlineTrailingContent()
        ReportPageLinks(requestPageActions)
    }
}
