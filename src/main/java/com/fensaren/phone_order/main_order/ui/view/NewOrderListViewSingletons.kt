/*
 * Holds the new-order list's composable lambdas as shared object-level values: a tinted refresh
 * indicator, a row builder for each order and an empty-state message. The list hands each
 * OrderItemModel to the row builder, which turns its fields into NewOrderListItemView arguments.
 */
package com.fensaren.phone_order.main_order.ui.view

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.fensaren.data.order.model.OrderItemModel
import com.fensaren.phone_common.ui.view.EmptyState
import com.fensaren.phone_order.R
import app.order.util.getOrderTypeText
import app.order.util.getStatusResId
import theme.AppColors
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.SwipeRefreshState

/**
 * 新订单列表
 */
internal object NewOrderListViewSingletons {
  val refreshIndicator: @Composable (SwipeRefreshState, Dp) -> Unit = { state: SwipeRefreshState, refreshTriggerDistance: Dp ->
    SwipeRefreshIndicator(
      state,
      refreshTriggerDistance,
      contentColor = AppColors.refreshIndicatorColor(),
    )
  }

  /**
   * Builds one row from an order. For a table order, the title is table_num, or an empty string
   * when that is null. Otherwise the title is the pick-up code behind a hash, so pick_up_code 12
   * gives "#12". Status text comes from the order's status resource id, and the order type text is
   * resolved from the context's resources.
   */
  val orderRow: @Composable LazyItemScope.(OrderItemModel) -> Unit = {
    val statusResId = it.getStatusResId()
    val resources = LocalContext.current.resources
    NewOrderListItemView(
      orderId = it.sub_order_id,
      title = if (it.is_table_order) (it.table_num ?: "") else "#${it.pick_up_code}",
      isUrge = it.is_urge,
      status = it.status,
      statusText = stringResource(id = statusResId),
      orderType = it.getOrderTypeText(resources),
      price = it.total_price,
      time = it.duration,
    )
  }

  /**
   * Shown when there are no new orders, placed 100 dp from the top.
   */
  val emptyState: @Composable () -> Unit = {
    EmptyState(
      modifier = Modifier.padding(top = 100.dp),
      text = stringResource(id = R.string.order_empty_tips),
    )
  }
}
