/*
 * Bottom-sheet content that lets the user pick one payment channel from a list, optionally toggle
 * whether tips are refunded and whether stock goes back to the warehouse, then confirm or cancel.
 * The chosen channel and the tips flag are local Compose state, while the return-stock flag is
 * owned by the caller and only read here, with changes reported through onReturnStockChanged. A
 * title, a scrolling list, the optional toggle rows, a divider and a two-button footer are stacked
 * in one height-capped column. Confirm hands the selected channel and the current tips flag to the
 * caller; cancel hides the keyboard first.
 */
package com.fensaren.phone_common.order.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.blankj.utilcode.util.ScreenUtils
import com.fensaren.data.shop.model.PhonePayChannelListModel
import com.fensaren.phone_common.R
import com.fensaren.phone_common.checkout.model.getPaymentName
import com.fensaren.phone_common.ext.clickableNoIndication
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.ButtonStyle

import theme.AppColors
import theme.AppShapes
import theme.AppTypography

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun SelectPaymentMethodSheet(
    title: String,
    paymentMethodList: List<PhonePayChannelListModel>,
    showReturnStock: Boolean,
    returnStock: Boolean,
    showRefundTips: Boolean,
    cancelText: String? = null,
    confirmText: String? = null,
    onReturnStockChanged: ((Boolean) -> Unit)? = null,
    cancel: () -> Unit,
    confirm: (PhonePayChannelListModel, Boolean) -> Unit
) {
    // Caps the sheet at two thirds of ScreenUtils.getScreenHeight(), converted from pixels to dp, so a value of 1800
    // gives 1200 pixels.
    val maxHeight = with(LocalDensity.current) {
        (ScreenUtils.getScreenHeight() / 3 * 2).toDp()
    }
    val coroutineScope = rememberCoroutineScope()
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    val softwareKeyboardController = LocalSoftwareKeyboardController.current

    // Starts as null, so the confirm button stays disabled until a channel is tapped; remember has
    // no keys, so the choice survives recomposition even if paymentMethodList changes.
    val selectedPaymentMethod = remember { mutableStateOf<PhonePayChannelListModel?>(null) }
    // Starts true and is only flipped by the tips row, so when showRefundTips is false confirm
    // still receives true.
    val showRefundTipsFlag = remember { mutableStateOf(true) }

    // The height cap applies to the whole sheet, so only the weighted inner list gives up space
    // when the content is taller than maxHeight.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = maxHeight)
            .padding(vertical = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Read once here and captured by every row's click handler, so tapping a channel drops
        // focus from any focused field.
        val focusManager = LocalFocusManager.current
        Text(
            text = title,
            modifier = Modifier
                .padding(horizontal = 16.dp),
            style = AppTypography.title().copy(
                color = AppColors.textPrimary()
            )
        )
        Spacer(modifier = Modifier.height(24.dp))

        // weight(1f, false) lets this list shrink to the leftover height and scroll, keeping the
        // toggles and footer on screen; fill = false stops it stretching when the list is short.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f, false)
                .padding(horizontal = 16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Selection is matched with ==, so it depends on PhonePayChannelListModel equality;
            // equal entries would all be highlighted together.
            paymentMethodList.forEach { paymentMethod ->
                val isSelected = selectedPaymentMethod.value == paymentMethod
                // Border and text switch to the accent color for the selected card; a tap replaces
                // the selection rather than toggling it, so tapping the selected card again keeps
                // it selected.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .border(
                            1.dp,
                            if (isSelected) AppColors.accent() else AppColors.outline(),
                            AppShapes.card()
                        )
                        .clickableNoIndication(
                            onClick = {
                                focusManager.clearFocus()
                                selectedPaymentMethod.value = paymentMethod
                            }
                        )
                ) {
                    // A null name from getPaymentName becomes an empty string, so the card still
                    // renders, just without text.
                    Text(
                        text = paymentMethod.getPaymentName().orEmpty(),
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .padding(12.dp),
                        style = AppTypography.body().copy(
                            color = if (isSelected) AppColors.accent() else AppColors.textSecondary()
                        )
                    )
                    // The check mark sits in the card's top-right corner and is drawn only for the
                    // selected entry.
                    if (isSelected) {
                        Image(
                            painter = painterResource(R.drawable.ic_common_reason_selected),
                            contentDescription = null,
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .size(24.dp)
                        )
                    }
                }
            }
        }

        // When the tips row is hidden, a 24 dp spacer takes its place so the list does not butt
        // against the next section.
        if (showRefundTips) {
            // Keyed on the state holder, which keeps the same identity across recompositions, so
            // one toggling lambda is reused; it reads the current value at click time.
            val onRefundTipsClick: () -> Unit = remember(showRefundTipsFlag) {
                {
                    showRefundTipsFlag.value = !showRefundTipsFlag.value
                }
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 16.dp)
                    .clickableNoIndication(
                        onClick = onRefundTipsClick
                    ),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(contentAlignment = Alignment.Center) {
                    // The icon mirrors showRefundTipsFlag, so the first frame shows the selected
                    // icon because the flag starts true.
                    Image(
                        painter = painterResource(
                            if (showRefundTipsFlag.value) R.drawable.ic_refund_tips_selected
                            else R.drawable.ic_refund_tips_unselected
                        ),
                        contentDescription = null
                    )
                }
                Text(
                    text = stringResource(R.string.pax_refund_include_tips),
                    style = AppTypography.body().copy(
                        color = AppColors.textPrimary()
                    )
                )
            }
        } else {
            Spacer(modifier = Modifier.height(24.dp))
        }

        // The sheet holds no copy of this value: the icon only changes after the caller passes a
        // new returnStock back in.
        if (showReturnStock) {
            // returnStock is a key so the lambda is rebuilt when the caller updates it; without it
            // a stale lambda would keep sending the first negation, for example true on every tap
            // if returnStock started false. If onReturnStockChanged is null, tapping does nothing.
            val onReturnStockClick: () -> Unit = remember(onReturnStockChanged, returnStock) {
                {
                    onReturnStockChanged?.invoke(!returnStock)
                }
            }
            Row(
                modifier = Modifier
                    .padding(16.dp)
                    .fillMaxWidth()
                    .clickableNoIndication(
                        onClick = onReturnStockClick
                    ),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(
                        if (returnStock) R.drawable.ic_printer_selected
                        else R.drawable.ic_printer_unselected
                    ),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp)
                )
                Text(
                    text = stringResource(R.string.return_stock_to_warehouse),
                    style = AppTypography.body().copy(
                        color = AppColors.textPrimary()
                    )
                )
                // Takes up the remaining row width after the icon and label, leaving both aligned
                // to the start.
                Spacer(modifier = Modifier.weight(1f))
            }
        } else {
            Spacer(modifier = Modifier.height(24.dp))
        }

        // Separates the scrollable and toggle area from the fixed footer buttons.
        Divider(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp),
            color = AppColors.divider()
        )

        // Both buttons get weight 1f, so they split the row width equally around the 12 dp gap.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
                .padding(horizontal = 16.dp)
                .padding(top = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Null cancelText falls back to the shared cancel string.
            ActionButton(
                modifier = Modifier.weight(1f),
                text = cancelText ?: stringResource(R.string.common_cancel),
                style = ButtonStyle.OutlineAccent,
                size = ButtonSize.Large,
                onClick = remember(softwareKeyboardController, cancel) {
                    {
                        // The keyboard controller can be null, and the safe call then skips
                        // hiding; cancel() still runs.
                        softwareKeyboardController?.hide()
                        cancel()
                    }
                }
            )
            // Null confirmText falls back to the shared confirm string; enabled follows the
            // selection state.
            ActionButton(
                modifier = Modifier.weight(1f),
                text = confirmText ?: stringResource(R.string.common_confirm),
                style = ButtonStyle.Primary,
                size = ButtonSize.Large,
                enabled = selectedPaymentMethod.value != null,
                onClick = remember(selectedPaymentMethod, confirm, showRefundTipsFlag) {
                    {
                        // Re-checks the selection at click time because the remembered lambda
                        // reads the state when invoked, not when it was built.
                        if (selectedPaymentMethod.value != null) {
                            // Passes the chosen channel with the tips flag.
                            confirm(selectedPaymentMethod.value!!, showRefundTipsFlag.value)
                        }
                    }
                }
            )
        }
    }
}
