package com.fensaren.phone_report.store_order_report.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.ui.view.EmptyState
import com.fensaren.phone_report.R

/**
 * Holds the lazy list item lambdas that render the empty state message of the table view.
 */
object TableViewSingletons {
    /**
     * Composes a full-size empty state message on a white background with a 44dp top padding.
     * The message is taken from the string resource R.string.report_no_matching_statistic.
     */
    val emptyState: (@Composable LazyItemScope.() -> Unit) = {
        EmptyState(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
                .padding(top = 44.dp), text = stringResource(R.string.report_no_matching_statistic)
        )
    }

    /**
     * Same empty state as emptyState, used by a second list item.
     */
    val emptyStateLambda2: (@Composable LazyItemScope.() -> Unit) = {
        EmptyState(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
                .padding(top = 44.dp), text = stringResource(R.string.report_no_matching_statistic)
        )
    }
}
