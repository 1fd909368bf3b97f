/*
 * Shows a searchable, paged list of past online orders. HistoryOnlineOrderPage lets LoadStateView
 * decide, from the view model's loadState, whether PageContentView is drawn. PageContentView
 * collects the view model's paging flow, reloads it when a refresh event arrives, and tracks the
 * scroll position so pull-to-refresh only works at the top. It then draws a search bar above a
 * list of order rows ending in a paging footer.
 */
package com.fensaren.phone_order.main_order.ui.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import com.fensaren.phone_common.ext.items
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import navigation.OrderNavigator
import app.order.util.OrderStatusFormatter
import app.order.util.getDeliveryTypeResId
import com.fensaren.phone_common.ui.view.PagingStateFooter
import com.fensaren.phone_common.ui.view.LoadStateView
import com.fensaren.phone_order.main_order.view_model.HistoryOnlineOrderViewModel
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

@Composable
fun HistoryOnlineOrderPage()
{
    val viewModel : HistoryOnlineOrderViewModel = viewModel()
    val loadState = viewModel.loadState.value
    LoadStateView(loadState = loadState) { PageContentView() }
}

@Composable
internal fun PageContentView()
{
    val viewModel : HistoryOnlineOrderViewModel = viewModel()
    val pageItems = viewModel.pagingFlow?.collectAsLazyPagingItems()

    // The effect restarts whenever the hash of pageItems changes, so the collector refreshes the
    // current paging items. Only events named refresh_order_list trigger a reload; any other event
    // is ignored.
    LaunchedEffect(pageItems.hashCode()) {
        viewModel.refreshEvents.collect { event ->
            if (event?.event == "refresh_order_list")
                pageItems?.refresh()
        }
    }

    val listState = rememberLazyListState()
    // Starts true so swipe-to-refresh is enabled before the first scroll position has been
    // observed.
    val isTopState = remember { androidx.compose.runtime.mutableStateOf(true) }

    // Swipe-to-refresh is only enabled while the list is scrolled to its very top
    LaunchedEffect(listState) {
        // For example, index 0 with offset 0 gives true, while index 0 with offset 30 gives false.
        // distinctUntilChanged writes the state only when this value flips, not on every scroll
        // frame.
        snapshotFlow { listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset }
            .map { (index, offset) -> offset == 0 && index == 0 }
            .distinctUntilChanged()
            .collect { isTop -> isTopState.value = isTop }
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The typed text lives in the view model's searchKeyword. The search action passes its
        // current value to search.
        SearchBar(
            searchText = viewModel.searchKeyword.value,
            onValueChange = { text -> viewModel.searchKeyword.value = text },
            onSearch = { viewModel.search(viewModel.searchKeyword.value) }
        )

        // The indicator shows as refreshing while the paging refresh state is Loading. Pulling
        // calls refresh on the same items the event collector uses.
        SwipeRefresh(
            state = rememberSwipeRefreshState(pageItems?.loadState?.refresh is LoadState.Loading),
            onRefresh = { pageItems?.refresh() },
            modifier = Modifier.fillMaxSize(),
            swipeEnabled = isTopState.value,
            indicator = { state, trigger ->
                SwipeRefreshIndicator(state = state, refreshTriggerDistance = trigger)
            }
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // When the view model has no paging flow, the list stays empty, with neither rows
                // nor footer.
                if (pageItems != null) {
                    // Each order becomes a row. Tapping a row opens that order's detail through
                    // OrderNavigator.
                    items(pageItems) { item ->
                        val order = item!!
                        HistoryOrderListItemView(
                            mealNumber = order.meal_number,
                            isUrge = order.is_urge == true,
                            orderStatus = order.status,
                            statusText = OrderStatusFormatter.format(order.status),
                            methodLabel = if (order.delivery_method == "platform_delivery") {
                                // Orders with the platform_delivery method are labelled with a
                                // platform name from the view model. Other methods are mapped to a
                                // string resource, and a null method is turned into an empty
                                // string before the lookup.
                                viewModel.displayPlatformName(order.platform)
                            } else {
                                stringResource(order.delivery_method.orEmpty().getDeliveryTypeResId())
                            },
                            amountText = order.amount_display,
                            orderNumber = order.order_id,
                            orderTime = order.order_at
                        ) { OrderNavigator.openOrderDetail(order.order_id, false) }
                    }

                    item {
                        // Placed after every order row, this footer reflects the paging load
                        // state. Its callback does nothing.
                        PagingStateFooter(pageItems) {}
                    }
                }
            }
        }
    }
}
