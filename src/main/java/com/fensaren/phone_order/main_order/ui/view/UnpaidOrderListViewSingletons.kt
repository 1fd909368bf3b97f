/*
 * Keeps the unpaid order list's composable lambdas as shared object-level values. It holds a
 * refresh indicator tinted with the app's refresh color, and an empty-state message with the same
 * text and 100 dp offset as the other order lists.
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
 * 待支付订单列表
 */
internal object UnpaidOrderListViewSingletons {
  /**
   * Only the content color differs from the indicator's defaults.
   */
  val refreshIndicator: @Composable (SwipeRefreshState, Dp) -> Unit = { state: SwipeRefreshState, refreshTriggerDistance: Dp ->
    SwipeRefreshIndicator(
      state,
      refreshTriggerDistance,
      contentColor = AppColors.refreshIndicatorColor(),
    )
  }

  val emptyState: @Composable () -> Unit = {
    EmptyState(
      modifier = Modifier.padding(top = 100.dp),
      text = stringResource(id = R.string.order_empty_tips),
    )
  }
}
