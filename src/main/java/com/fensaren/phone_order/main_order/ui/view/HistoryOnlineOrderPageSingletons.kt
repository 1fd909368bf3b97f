/*
 * Holds the history order page's composable lambdas as object-level values, so every caller reuses
 * the same lambda instance on each recomposition. The page body, a tinted swipe-refresh indicator
 * and an empty-state message are each kept ready to pass into a refreshable list.
 */
package com.fensaren.phone_order.main_order.ui.view

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.ui.view.EmptyState
import com.fensaren.phone_order.R
import theme.AppColors
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.SwipeRefreshState

/**
 * 历史订单页面
 */
internal object HistoryOnlineOrderPageSingletons {
  val pageContent: @Composable () -> Unit = {
    PageContentView()
  }

  /**
   * Passes the swipe state and trigger distance straight to the indicator and changes only its
   * content color.
   */
  val refreshIndicator: @Composable (SwipeRefreshState, Dp) -> Unit = { state: SwipeRefreshState, refreshTriggerDistance: Dp ->
    SwipeRefreshIndicator(
      state,
      refreshTriggerDistance,
      contentColor = AppColors.refreshIndicatorColor(),
    )
  }

  /**
   * Pushes the empty-order message 100 dp down from the top.
   */
  val emptyState: @Composable () -> Unit = {
    EmptyState(
      modifier = Modifier.padding(top = 100.dp),
      text = stringResource(id = R.string.order_empty_tips),
    )
  }
}
