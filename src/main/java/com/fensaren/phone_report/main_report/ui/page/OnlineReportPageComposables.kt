/*
 * Supplies item bodies for the online report's lazy list in the same shape as the in-store set:
 * composable lambdas with a LazyItemScope receiver, two of which emit InStoreOrdersSection before
 * an online-specific block.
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
import reportfilter.ReportOnlineTrailingContent
import reportfilter.ReportOrderSectionContent
import reportfilter.ReportSectionContent
import theme.AppColors
import theme.AppTypography

object OnlineReportPageComposables {
    /**
     * stringResource formats the resource with the fixed literal as its argument, so the resource
     * must hold a placeholder for it. Padding comes after background, so the tint also covers the
     * inset.
     */
    val onlineOrderTipLambda: @Composable (LazyItemScope.() -> Unit) = {
        Text(
            text = stringResource(R.string.report_including_online_orders_tips, "OrderPin"),
            modifier = Modifier
                .background(AppColors.tipsBackground())
                .padding(horizontal = 16.dp, vertical = 12.dp),
            style = AppTypography.tipsStyle().copy(color = AppColors.tipsText())
        )
    }

    val onlineSectionLambda: @Composable (LazyItemScope.() -> Unit) = {
        ReportOrderSectionContent()
    }

    val onlineFooterLambda: @Composable (LazyItemScope.() -> Unit) = {
        InStoreOrdersSection()
        ReportSectionContent()
    }

    /**
     * The orders section is emitted ahead of the online trailing block inside one item, so both
     * are added or removed together.
     */
    val onlineTrailingLambda: @Composable (LazyItemScope.() -> Unit) = {
        InStoreOrdersSection()
        ReportOnlineTrailingContent()
    }
}
