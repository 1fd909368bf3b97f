/*
 * Shows unpaid orders as a paged list of cards with pull-to-refresh, using Jetpack Compose and
 * Paging. UnpaidOrderListView gets paging data from UnpaidOrderViewModel, collects it as lazy
 * paging items and passes each order to the private card composable; tapping a card opens either
 * the table order screen or the order detail screen. The list is refreshed in two ways: a swipe
 * calls the view model's refreshOrderList, and a "refresh_order_list" event on the view model's
 * event flow calls refresh on the pager directly. Swiping is allowed only while the list sits at
 * its very top, which is tracked through a snapshot flow on the list state.
 */
package com.fensaren.phone_order.main_order.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import com.fensaren.phone_common.ext.items
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.fensaren.phone_common.ext.clickWithEffect
import com.fensaren.phone_common.ui.view.PagingStateFooter
import com.fensaren.phone_order.R
import com.fensaren.phone_order.main_order.view_model.UnpaidOrderViewModel
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import app.format.MoneyFormatter
import navigation.OrderNavigator
import app.order.util.getOrderTypeText
import tablenavigator.TableOrderNavigator
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import time.DurationFormatter

/**
 * Draws one order card with three rows: a title row with the table number or pick-up code and an
 * optional urge icon, then order type and amount, then waiting time and, in one case, a table
 * cell.
 */
@Composable
private fun UnpaidOrderListItemView(
    pickUpCode: String?,
    isUrge: Boolean,
    subtitle: String?,
    amount: Long,
    duration: Long,
    tableNum: String? = null,
    serviceMethod: String? = null,
    onClick: () -> Unit,
) {
    Column(
        Modifier
            .clip(AppShapes.card())
            .background(Color.White)
            .padding(start = 16.dp, top = 16.dp, bottom = 16.dp)
            .clickWithEffect { onClick() }
    )
    {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Table number first, pick-up code as fallback
            Text(
                text = if (!tableNum.isNullOrBlank()) {
                    // The title prefers the table number. For example, tableNum "A3" with
                    // pickUpCode "12" shows "A3", and a blank table number shows "#12". If both
                    // are blank, the title is empty.
                    tableNum
                } else if (!pickUpCode.isNullOrBlank()) {
                    "#$pickUpCode"
                } else {
                    ""
                },
                style = AppTypography.titleStyle().copy(color = AppColors.primaryText())
            )
            // The code in brackets is shown only when both values are present. Without a table
            // number the code is already the main title and is not repeated.
            if (!pickUpCode.isNullOrBlank() && !tableNum.isNullOrBlank()) {
                Text(
                    text = "(#$pickUpCode)",
                    style = AppTypography.subTitleStyle().copy(color = AppColors.primaryText())
                )
            }

            if (isUrge) {
                Image(
                    painter = painterResource(id = R.drawable.ic_urge),
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp)
                        .padding(start = 4.dp)
                )
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 20.dp, end = 25.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            OrderInfoItem(
                Modifier.weight(1f),
                R.drawable.ic_order_type,
                subtitle,
                fixedColor = AppColors.highlight()
            )

            OrderInfoItem(
                Modifier.weight(1f),
                R.drawable.ic_price,
                MoneyFormatter.formatAmount(amount)
            )
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp, end = 25.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // The time turns to the warning colour only when duration is strictly above 120. For
            // example, 121 is highlighted and 120 keeps the default colour.
            OrderInfoItem(
                Modifier.weight(1f),
                R.drawable.ic_time,
                DurationFormatter.format(duration),
                fixedColor = if (duration > 120) {
                    AppColors.warning()
                } else {
                    null
                }
            )

            // The table cell appears only for the exact service method string
            // "pay_first_eat_later" with a non-blank table number. Otherwise the time item is the
            // only weighted child and takes the full row width.
            if (serviceMethod == "pay_first_eat_later" && !tableNum.isNullOrBlank()) {
                TableInfoItem(
                    Modifier.weight(1f),
                    R.drawable.ic_table,
                    tableNum,
                    pickUpCode = pickUpCode
                )
            }
        }
    }
}

@Composable
fun UnpaidOrderListView() {
    val viewModel: UnpaidOrderViewModel = viewModel()
    // pagingData is nullable. When it is null the pager is null, the list shows no items and the
    // refresh indicator never shows loading.
    val pager = viewModel.pagingData?.collectAsLazyPagingItems()
    // The effect is keyed on the pager's hash, so it restarts when a new pager instance appears
    // and refresh calls go to the current one. A null pager hashes to 0 and its refresh call is
    // skipped.
    LaunchedEffect(pager.hashCode()) {
        viewModel.eventFlow.collect {
            // Null events and any other event names are ignored.
            if (it?.event == "refresh_order_list") {
                pager?.refresh()
            }
        }
    }

    val listState = rememberLazyListState()
    // Pull-to-refresh is only enabled while the list is scrolled to the very top
    var isAtTop by remember { mutableStateOf(true) }
    LaunchedEffect(listState) {
        // Only index 0 with offset 0 counts as the top. Index 0 with offset 5 gives false, and
        // distinctUntilChanged writes isAtTop only when that result changes.
        snapshotFlow { listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset }
            .map { (index, offset) -> offset == 0 && index == 0 }
            .distinctUntilChanged()
            .collect { isAtTop = it }
    }

    val state = pager?.loadState?.refresh
    // Only the refresh load state drives the indicator, so loading more items at the end of the
    // list does not show the pull-to-refresh spinner.
    val isRefreshing = state is LoadState.Loading
    val refreshState = rememberSwipeRefreshState(isRefreshing)
    SwipeRefresh(
        state = refreshState,
        onRefresh = {
            viewModel.refreshOrderList()
        },
        modifier = Modifier.fillMaxSize(),
        swipeEnabled = isAtTop,
        indicator = { indicatorState, trigger ->
            SwipeRefreshIndicator(indicatorState, trigger)
        }
    ) {
        LazyColumn(
            Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            pager?.let { pagingItems ->
                items(pagingItems) { item ->
                    val order = item!!
                    val resources = LocalContext.current.resources
                    // serviceMethod is read from the same view model value for every card. A null
                    // unpaid amount is shown as 0.
                    UnpaidOrderListItemView(
                        pickUpCode = order.pick_up_code,
                        isUrge = order.is_urge,
                        subtitle = order.getOrderTypeText(resources),
                        amount = order.unpaid_amount ?: 0,
                        duration = order.duration,
                        tableNum = order.table_num,
                        serviceMethod = viewModel.serviceMethod.value,
                        onClick = {
                            if (order.is_table_order) {
                                // is_table_order decides which screen opens, and both screens get
                                // the same order_id.
                                TableOrderNavigator.openTableOrder(order.order_id)
                            } else {
                                OrderNavigator.openOrderDetail(order.order_id)
                            }
                        }
                    )
                }
                // The footer is added as the final list item, so it always appears below the last
                // loaded order.
                item {
                    PagingStateFooter(pagingItems) {}
                }
            }
        }
    }

}
