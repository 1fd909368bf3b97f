/*
 * Keeps three lazy-list item lambdas as single shared objects, each rendering one summary item
 * composable, so the same lambda instance is reused every time it is read.
 */
package app.order.compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.order.summary.SummaryItem1
import app.order.summary.SummaryItem2
import app.order.summary.SummaryItem3

internal object OrderSummarySingletons {

    val summaryItemLambda1: @Composable LazyItemScope.() -> Unit = { SummaryItem1() }

    val summaryItemLambda2: @Composable LazyItemScope.() -> Unit = { SummaryItem2() }

    val summaryItemLambda3: @Composable LazyItemScope.() -> Unit = { SummaryItem3() }
}
