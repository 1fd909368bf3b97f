/*
 * Supplies item bodies for the in-store report's lazy list as composable lambdas with a
 * LazyItemScope receiver, so only a lazy list item can invoke them. Three of them emit
 * InStoreOrdersSection first and differ only in the block that follows it, and none of them hold
 * state.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.phone_report.R
import reportfilter.InStoreSalesSummaryView
import reportfilter.ReportFooterContent
import reportfilter.ReportTipsContent
import reportfilter.ReportTrailingContent
import theme.AppColors
import theme.AppTypography

object InStoreReportPageComposables {
    /**
     * The background is applied before the padding, so the tint also covers the 16dp by 12dp inset
     * around the text. The tips style keeps its other settings and takes only the tips text color.
     */
    val inStoreOrdersTipLambda: @Composable (LazyItemScope.() -> Unit) = {
        Text(
            text = stringResource(R.string.report_including_orders_tips),
            modifier = Modifier
                .background(AppColors.tipsBackground())
                .padding(horizontal = 16.dp, vertical = 12.dp),
            style = AppTypography.tipsStyle().copy(color = AppColors.tipsText())
        )
    }

    val inStoreSectionLambda: @Composable (LazyItemScope.() -> Unit) = {
        ReportTipsContent()
    }

    val inStoreFooterLambda: @Composable (LazyItemScope.() -> Unit) = {
        InStoreOrdersSection()
        ReportFooterContent()
    }

    val inStoreDividerLambda: @Composable (LazyItemScope.() -> Unit) = {
        InStoreOrdersSection()
        InStoreSalesSummaryView()
    }

    /**
     * Both children are emitted inside one item, so they scroll and are recycled together.
     */
    val inStoreTrailingLambda: @Composable (LazyItemScope.() -> Unit) = {
        InStoreOrdersSection()
        ReportTrailingContent()
    }
}
