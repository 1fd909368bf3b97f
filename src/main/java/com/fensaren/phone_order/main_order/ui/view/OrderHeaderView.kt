/*
 * Three composables for the top of the orders tab. OrderHeaderView and NoticeView each get
 * OrderViewModel through viewModel(), which returns the instance held by the nearest view model
 * store owner, so within one owner they share its state. The header only flips the view model's
 * dialog flags and calls selectOrderType. NoticeView reads selectedPlatform and clears it when
 * tapped. PromotionView holds no state.
 */
package com.fensaren.phone_order.main_order.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_common.ext.clickableNoIndication
import com.fensaren.phone_order.R
import com.fensaren.phone_order.main_order.view_model.OrderViewModel
import orderstate.OrderCountState
import theme.AppColors
import theme.AppTypography

/** Title of the orders tab, with "find order" and, for those who may place orders, the order types that start an order and "delivery". */
@Composable
fun OrderHeaderView() {
    val orderViewModel: OrderViewModel = viewModel()
    Row(
        modifier = Modifier.fillMaxWidth().background(Color.White).padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the title all the width the actions leave, which pushes the actions to
        // the right end of the row.
        Text(stringResource(R.string.main_tab_order), style = AppTypography.titleSmall(), modifier = Modifier.weight(1f))
        // A tap only sets inputDialogVisible to true; nothing in this header sets it back.
        Text(
            stringResource(R.string.order_find),
            style = AppTypography.body().copy(color = AppColors.accent()),
            modifier = Modifier.clickableNoIndication { orderViewModel.inputDialogVisible.value = true }
        )
        // collectAsState re-reads canPlaceOrder on every change, so the order types and delivery
        // appear or vanish as the flag flips.
        if (OrderCountState.canPlaceOrder.collectAsState().value) {
            // Each pair is the key passed to selectOrderType and its label; tapping the second
            // label, for example, calls selectOrderType("take-away").
            listOf("in-store" to R.string.order_type_in_store, "take-away" to R.string.order_type_takeaway).forEach { (type, label) ->
                Text(
                    stringResource(label),
                    style = AppTypography.body().copy(color = AppColors.accent()),
                    modifier = Modifier.clickableNoIndication { orderViewModel.selectOrderType(type) }
                )
            }
            // Delivery picks no type itself; it opens the platform dialog through
            // platformDialogVisible.
            Text(
                stringResource(R.string.order_delivery),
                style = AppTypography.body().copy(color = AppColors.accent()),
                modifier = Modifier.clickableNoIndication { orderViewModel.platformDialogVisible.value = true }
            )
        }
    }
}

/** Warns that the media volume is too low for new order alerts to be heard. */
@Composable
fun PromotionView() {
    Text(
        stringResource(R.string.order_volume_low),
        style = AppTypography.body(),
        modifier = Modifier.fillMaxWidth().background(AppColors.actionBackground()).padding(horizontal = 16.dp, vertical = 8.dp)
    )
}

/** Names the delivery platform chosen last; a tap clears it. */
@Composable
fun NoticeView() {
    val orderViewModel: OrderViewModel = viewModel()
    // With no platform selected, orEmpty fills the notice with an empty name. Because clickable
    // comes before padding, the padded area also takes the tap.
    Text(
        stringResource(R.string.order_platform_notice, orderViewModel.selectedPlatform.value?.platform.orEmpty()),
        style = AppTypography.body(),
        modifier = Modifier.fillMaxWidth().background(AppColors.actionBackground())
            .clickableNoIndication { orderViewModel.selectedPlatform.value = null }
            .padding(horizontal = 16.dp, vertical = 8.dp)
    )
}
