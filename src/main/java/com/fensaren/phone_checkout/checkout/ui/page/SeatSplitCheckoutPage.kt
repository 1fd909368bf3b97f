/*
 * Builds the seat-split checkout screen from one shared CheckoutViewModel: a scrolling list of
 * shares above a fixed two-button bar, a single share row, and a counter for an even split.
 * BottomSheetHelper hands its own sheet state and scope to both the sheet content and the page
 * body. Two sheets are in play: the helper's own, opened by the payable button, and the caller's
 * sheetState, opened by More.
 */
package com.fensaren.phone_checkout.checkout.ui.page

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Divider
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.format.MoneyFormatter
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import com.fensaren.phone_common.ext.clickableNoIndication
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.BottomSheetHelper
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.ButtonStyle
import kotlinx.coroutines.launch
import theme.AppColors
import theme.AppTypography

/**
 * A bill split by seat or evenly: one row a share; the selected share is paid from the fee sheet,
 * and [sheetState] (the action menu) stays reachable.
 */
@Composable
fun SeatSplitCheckoutPage(sheetState: ModalBottomSheetState) {
    // viewModel() returns the instance already held by the nearest ViewModelStoreOwner, so this
    // page and the list builder work on the same checkout state.
    val vm: CheckoutViewModel = viewModel()
    BottomSheetHelper(
        sheetContent = { state, scope ->
            SeatSplitCheckoutPageLambdas.sheetContent(state, scope)
            SeatSplitCheckoutPageLambdas.sheetButton(state, scope)
        },
        content = { state, scope ->
            Column(Modifier.fillMaxSize()) {
                // weight(1f) gives the list all the height the button row leaves, so the row stays
                // pinned at the bottom; the rows come from SeatListBuilder, which is handed the
                // same view model.
                LazyColumn(Modifier.weight(1f).fillMaxWidth(), content = SeatListBuilder(vm))
                Row(Modifier.fillMaxWidth().background(AppColors.surface()).padding(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    ActionButton(Modifier.weight(1f), stringResource(R.string.common_more), ButtonStyle.OutlineAccent, ButtonSize.Large,
                        onClick = { scope.launch { sheetState.show() } })
                    // The payable button opens the helper's sheet (state), not sheetState, and is
                    // disabled whenever vm.isCurrentSplitPaid() returns true as this row composes.
                    ActionButton(Modifier.weight(1f), stringResource(R.string.checkout_payable), enabled = !vm.isCurrentSplitPaid(),
                        onClick = { scope.launch { state.show() } })
                }
            }
        }
    )
}

/** One share of a split bill: its seat (or number), amount and whether it is paid. */
@Composable
fun seatItem(
    seatNumber: String?,
    isPaid: Boolean,
    amount: Long,
    isSelected: Boolean,
    enabled: Boolean,
    background: Color?,
    onClick: () -> Unit
) {
    // A selected row always uses actionBackground; otherwise it uses the given background, and the
    // default background only when that is null. For example, isSelected = false with background =
    // null gives AppColors.background().
    Row(
        Modifier.fillMaxWidth().background(if (isSelected) AppColors.actionBackground() else background ?: AppColors.background())
            .clickableNoIndication(onClick = onClick).padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null seatNumber shows as empty text; enabled only switches both texts to the secondary
        // color, and the click handler is attached either way.
        Text(seatNumber.orEmpty(), Modifier.weight(1f), style = AppTypography.body().copy(color = if (enabled) AppColors.textPrimary() else AppColors.textSecondary()))
        // A paid share shows the paid label and two spaces before the formatted amount; an unpaid
        // one shows the amount alone.
        Text((if (isPaid) stringResource(R.string.checkout_share_paid) + "  " else "") + MoneyFormatter.formatWithSymbol(amount),
            style = AppTypography.amount().copy(color = if (enabled) AppColors.textPrimary() else AppColors.textSecondary()))
    }
    Divider(color = AppColors.divider())
}

/** The number of equal shares of an even split; the view model's checkoutCount holds the unpaid ones. */
@Composable
fun SeatSplitListItem() {
    val vm: CheckoutViewModel = viewModel()
    // The number shown is the size of payableItems read at composition; the minus and plus labels
    // only call goToPreviousSplit and splitNextDiner on the view model.
    val count = vm.payableItems.size
    Row(Modifier.fillMaxWidth().background(AppColors.surface()).padding(16.dp), verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        Text(stringResource(R.string.checkout_split_evenly), Modifier.weight(1f), style = AppTypography.body().copy(color = AppColors.textPrimary()))
        Text("−", Modifier.clickableNoIndication { vm.goToPreviousSplit() }, style = AppTypography.title())
        Text("$count", style = AppTypography.title().copy(color = AppColors.textPrimary()))
        Text("+", Modifier.clickableNoIndication { vm.splitNextDiner() }, style = AppTypography.title())
    }
}
