/*
 * Shows a paged, pull-to-refresh list of new orders as cards, and tapping a card opens that
 * order's detail. NewOrderListView gets paged data from NewOrderViewModel and reloads it when the
 * view model emits a "refresh_order_list" event. It allows swiping only while the list sits at its
 * very top. Each row is drawn by NewOrderListItemView, which colors a status tag, shows the order
 * type and formatted price, and adds an elapsed-time line only for unconfirmed orders.
 */
package com.fensaren.phone_order.main_order.ui.view

import androidx.compose.foundation.Image
import theme.AppTypography
import theme.AppShapes
import theme.AppColors
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import com.fensaren.phone_common.ext.items
import com.fensaren.phone_common.ext.clickableNoIndication
import com.fensaren.phone_common.ui.view.PagingStateFooter
import com.fensaren.phone_order.R
import com.fensaren.phone_order.main_order.view_model.NewOrderViewModel
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import app.format.MoneyFormatter
import navigation.OrderNavigator
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import time.DurationFormatter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import app.order.util.getOrderTypeText
import app.order.util.getStatusResId

@Composable
fun NewOrderListView() {

    val viewModel: NewOrderViewModel = viewModel()
    // When pagingData is null, orderList is null too: the list draws nothing, and the refresh
    // state evaluates to false because a null load state is not LoadState.Loading.
    val orderList = viewModel.pagingData?.collectAsLazyPagingItems()

    // The collector restarts whenever orderList's hash changes, so refresh events reach the
    // current list instead of an old one. Events with any other name, and null events, are
    // ignored.
    LaunchedEffect(orderList.hashCode()) {
        viewModel.events.collect { event ->
            when (event?.event) {
                "refresh_order_list" -> orderList?.refresh()
                else -> {}
            }
        }
    }

    val listState = rememberLazyListState()
    // Starts as true to match an unscrolled list before the snapshot flow first emits.
    val isTop = remember { mutableStateOf(true) }
    // Pull-to-refresh is only enabled while the list is scrolled to the very top
    LaunchedEffect(listState) {
        // Both values must be zero. For example, index 0 with offset 8 px gives false, so swiping
        // stays off until the first item is fully back in place. distinctUntilChanged writes isTop
        // only when the flag flips, not on every scrolled pixel.
        snapshotFlow { listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset }
            .map { (index, offset) ->
                offset == 0 && index == 0
            }
            .distinctUntilChanged()
            .collect { isTop.value = it }
    }

    // A swipe calls viewModel.refreshOrderList. The spinner, however, follows orderList's refresh
    // load state rather than the gesture itself.
    SwipeRefresh(modifier = Modifier.fillMaxSize(),
        state = rememberSwipeRefreshState(orderList?.loadState?.refresh is LoadState.Loading),
        swipeEnabled = isTop.value,
        onRefresh = {
            viewModel.refreshOrderList()
        },
        indicator = { state, refreshTrigger ->
            SwipeRefreshIndicator(state, refreshTrigger)
        }) {

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            if (orderList != null) {
                // Null placeholder items draw nothing. Table orders use table_num, or an empty
                // title when it is null. Other orders use the pick-up code prefixed with "#".
                items(orderList) { item ->
                    item?.apply {
                        NewOrderListItemView(sub_order_id,
                            if (is_table_order) (table_num ?: "") else "#$pick_up_code",
                            is_urge,
                            status,
                            stringResource(getStatusResId()),
                            getOrderTypeText(LocalContext.current.resources),
                            total_price,
                            duration)
                    }
                }
                // The footer follows all orders and gets orderList so it can reflect its load
                // state. Its trailing lambda does nothing.
                item {
                    PagingStateFooter(orderList) {}
                }
            }
        }
    }
}

@Composable
internal fun NewOrderListItemView(
    orderId: String,
    title: String,
    isUrge: Boolean,
    status: String,
    statusText: String,
    orderType: String,
    price: Long,
    time: Long
) {

    // Any status string other than the three listed, including unknown ones, falls back to the
    // hint color. CONFIRMED and PAID share one color.
    val statusColor = when (status) {
        "UNCONFIRMED" -> AppColors.accent()
        "CONFIRMED" -> AppColors.textSecondary()
        "PAID" -> AppColors.textSecondary()
        else -> AppColors.textHint()
    }

    // The background comes after the clip, so the white fill follows the card shape. There is no
    // end padding, so the status tag sits flush with the card's right edge, where its right
    // corners are squared off.
    Column(modifier = Modifier
        .clip(AppShapes.card())
        .background(Color.White)
        .padding(start = 16.dp, top = 16.dp, bottom = 16.dp)
        .clickableNoIndication {
            // The tap passes both the id and the raw status string to the detail screen.
            OrderNavigator.toOrderDetail(orderId, status)
        },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {

        Row(verticalAlignment = Alignment.CenterVertically) {
            // The 1f weight gives the title and urge icon all the leftover width, which pushes the
            // status tag to the right end.
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.weight(1f)) {
                Text(
                    text = title, style = AppTypography.titleSmall().copy(color = AppColors.titleText())
                )
                if (isUrge) {
                    // The 4 dp start padding sits inside the 24 dp size, so the icon itself is
                    // drawn in 20 dp.
                    Image(
                        painter = painterResource(R.drawable.ic_urge),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp).padding(start = 4.dp)
                    )
                }
            }
            Text(
                modifier = Modifier
                    .clip(AppShapes.tag().copy(topEnd = CornerSize(0.dp), bottomEnd = CornerSize(0.dp)))
                    .background(statusColor)
                    .padding(horizontal = 16.dp, vertical = 6.dp),
                text = statusText,
                style = AppTypography.tag.copy(color = Color.White)
            )
        }
        Row(modifier = Modifier
            .fillMaxWidth()
            .padding(top = 20.dp, end = 25.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically) {
            // Equal weights split the row evenly between type and price. The price item passes no
            // fixedColor.
            OrderInfoItem(modifier = Modifier.weight(1f),
                icon = R.drawable.ic_order_type,
                text = orderType,
                fixedColor = AppColors.textSecondary())
            OrderInfoItem(modifier = Modifier.weight(1f),
                icon = R.drawable.ic_price,
                text = MoneyFormatter.formatAmount(price))
        }

        // The elapsed-time line appears only for unconfirmed orders. The warning color starts
        // above 60: a time of 61 warns and 60 does not. Otherwise null is passed instead of a
        // color.
        if (status == "UNCONFIRMED") {
            OrderInfoItem(modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp, end = 25.dp),
                icon = R.drawable.ic_time,
                text = DurationFormatter.format(time),
                fixedColor = if (time > 60) AppColors.warning() else null)
        }
    }
}
