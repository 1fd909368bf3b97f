/*
 * Draws the scrollable left-hand rail of order category tabs and routes tab clicks to order
 * events. CategoryTabListView decides which tabs appear from OrderCountState flows and
 * OrderViewModel values. It renders each visible tab with CategoryTabListItemView, which draws an
 * icon inside a Badge above a label. Every click first writes a plain string into
 * orderViewModel.selectedTab. It then launches an OrderEventBus emission in a composition-scoped
 * coroutine, so selection and the event that follows always travel together.
 */
package com.fensaren.phone_order.main_order.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_common.ext.clickableNoIndication
import com.fensaren.phone_common.ui.view.Badge
import com.fensaren.phone_order.R
import com.fensaren.phone_order.main_order.view_model.HistoryOrderViewModel
import com.fensaren.phone_order.main_order.view_model.OrderViewModel
import orderstate.OrderCountState
import app.order.state.OrderEventBus
import kotlinx.coroutines.launch
import theme.AppColors
import theme.AppTypography

/**
 * Stateless tab: the caller owns selection and click handling. badgeCount defaults to 0, so the
 * history tab, which passes none, hands Badge a zero count.
 */
@Composable
fun CategoryTabListItemView(
    unselectedIcon: Int,
    selectedIcon: Int,
    label: String,
    badgeCount: Int = 0,
    selected: Boolean,
    onClick: () -> Unit
) {
    // Padding is applied after clickableNoIndication, so the 16dp top gap still lies inside the
    // tap area. The 92dp size equals the rail width, so each tab spans the whole rail.
    Column(
        modifier = Modifier
            .size(92.dp)
            .clickableNoIndication(onClick = onClick)
            .padding(top = 16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Badge(
            modifier = Modifier.size(36.dp),
            count = badgeCount,
            offsetX = 12.dp,
            offsetY = (-8).dp,
            wideOffsetX = 20.dp,
            wideOffsetY = (-8).dp
        ) {
            // The drawable swaps on selection; contentDescription is null because the Text label
            // below names the tab.
            Image(
                painter = painterResource(id = if (selected) selectedIcon else unselectedIcon),
                contentDescription = null,
                modifier = Modifier.size(36.dp)
            )
        }
        Text(
            text = label,
            style = AppTypography.labelStyle().copy(
                color = if (selected) AppColors.primaryText() else AppColors.secondaryText
            ),
        )
    }
}

@Composable
fun CategoryTabListView() {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so it survives
    // recomposition and is shared with other composables under that owner.
    val orderViewModel : OrderViewModel = viewModel()
    val historyOrderViewModel = viewModel<HistoryOrderViewModel>()
    // Emissions run in this scope because onClick lambdas are not suspending; any still running
    // are cancelled when the rail leaves composition.
    val coroutineScope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .width(92.dp)
            .fillMaxHeight()
            .background(Color.White)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        // collectAsState subscribes to the flow, so flipping canPlaceOrder recomposes the rail and
        // shows or hides both the new and unpaid tabs together.
        if (OrderCountState.canPlaceOrder.collectAsState().value) {
            // 新订单
            if (orderViewModel.serviceMethod.value == "eat_first_pay_later") {
                CategoryTabListItemView(
                    unselectedIcon = R.drawable.ic_new_order_unselected,
                    selectedIcon = R.drawable.ic_new_order_selected,
                    label = stringResource(id = R.string.order_category_new),
                    badgeCount = OrderCountState.newOrderCount.collectAsState().value,
                    selected = orderViewModel.selectedTab.value == "new_order",
                    onClick = { 
                        orderViewModel.selectedTab.value = "new_order"
                        coroutineScope.launch { OrderEventBus.emitPrimary() }
                    }
                )
                Divider(color = AppColors.divider())
            }
            CategoryTabListItemView(
                unselectedIcon = R.drawable.ic_unpaid_unselected,
                selectedIcon = R.drawable.ic_unpaid_selected,
                label = stringResource(id = R.string.order_category_unpaid),
                badgeCount = OrderCountState.unpaidOrderCount.collectAsState().value,
                selected = orderViewModel.selectedTab.value == "unpaid",
                onClick = {
                    orderViewModel.selectedTab.value = "unpaid"
                    coroutineScope.launch { OrderEventBus.emitSecondary() }
                }
            )
            Divider(color = AppColors.divider())
        }
        // The history tab is gated separately and can show even when ordering is disabled.
        if (orderViewModel.canViewHistoryOrder.value) {
            CategoryTabListItemView(
                unselectedIcon = R.drawable.ic_history_unselected,
                selectedIcon = R.drawable.ic_history_selected,
                label = stringResource(R.string.order_category_history),
                selected = orderViewModel.selectedTab.value == "history",
                onClick = {
                    orderViewModel.selectedTab.value = "history"
                    if ( historyOrderViewModel.pageIndex.value == 0 ) coroutineScope.launch { OrderEventBus.emitRefresh() }
                    else coroutineScope.launch { OrderEventBus.emitReload() }
                }
            )
            Divider(color = AppColors.divider())
        }
        // The spacer adds 100dp of scrollable space below the last tab.
        Spacer(modifier = Modifier.height(100.dp))
    }
}
