/*
 * Builds the checkout page's top bar, its action menu and the order-discount sheet. The menu is a
 * column of full-width rows, each routed to one of the caller's callbacks; split and payment rows
 * show only for certain split types and non-null callbacks. The discount sheet keeps its inputs in
 * remembered state and swaps the keypad handlers between amount and percent mode. It lets
 * DiscountInputCollector push values from discountFlow into that same state and hands everything
 * to DiscountSubmitAction on confirm.
 */
package com.fensaren.phone_checkout.checkout.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.format.MoneyFormatter
import com.fensaren.data.checkout.fee.model.CalcDiscountAmountResult
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.checkout.model.SplitOrderType
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import com.fensaren.phone_common.ext.clickableNoIndication
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.AppTopBar
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.ButtonStyle
import com.fensaren.phone_common.ui.view.NumberKeyboard
import kotlinx.coroutines.flow.Flow
import theme.AppColors
import theme.AppTypography

/** The checkout page's top bar: back leaves checkout; "More" opens or closes the action menu. */
@Composable
fun CheckoutSheetDialog(checkoutViewModel: CheckoutViewModel, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // A null or blank table number leaves the title as the payable label alone; table "12" gives
    // the label followed by " · 12".
    val table = checkoutViewModel.orderDetail?.table?.table_num
    AppTopBar(title = stringResource(R.string.checkout_payable) + if (table.isNullOrBlank()) "" else " · $table", onBack = onDismiss) {
        // The trailing More text calls onConfirm, and back calls onDismiss.
        Text(stringResource(R.string.common_more), Modifier.clickableNoIndication(onClick = onConfirm).padding(16.dp), style = AppTypography.body().copy(color = AppColors.primary()))
    }
}

/** The checkout's action menu. */
@Composable
fun CheckoutSuccessView(
    checkSeatOrder: Boolean,
    splitOrderType: SplitOrderType,
    listener: () -> Unit,
    discountLauncher: () -> Unit,
    showPaymentDialog: () -> Unit,
    splitAA: () -> Unit,
    splitSeat: () -> Unit,
    openTipsSetting: () -> Unit,
    roundDown: () -> Unit,
    onPaymentSuccess: (() -> Unit)?,
    onPaymentFinally: (() -> Unit)?,
    gotoOrderDetail: () -> Unit,
    hidden: () -> Unit
) {
    // Discount, special discount, temporary charge, rounding, the tips-setting row and cancel
    // always show. Split evenly is hidden once the order is already split AA, and split by seat
    // needs checkSeatOrder and a split type other than seat. The split-order row shows only while
    // the order is unsplit, and the success and cash-drawer rows appear only when their callbacks
    // are non-null.
    Column(Modifier.fillMaxWidth().padding(bottom = 8.dp)) {
        MenuRow(stringResource(R.string.pay_order_discount), discountLauncher)
        MenuRow(stringResource(R.string.special_discount_title), showPaymentDialog)
        MenuRow(stringResource(R.string.temporary_charge_title), listener)
        MenuRow(stringResource(R.string.new_fee_rounding), roundDown)
        if (splitOrderType != SplitOrderType.AA) MenuRow(stringResource(R.string.checkout_split_evenly), splitAA)
        if (checkSeatOrder && splitOrderType != SplitOrderType.seat) MenuRow(stringResource(R.string.checkout_split_by_seat), splitSeat)
        if (splitOrderType == SplitOrderType.none) MenuRow(stringResource(R.string.split_order_title), openTipsSetting)
        onPaymentSuccess?.let { MenuRow(stringResource(R.string.common_success), it) }
        onPaymentFinally?.let { MenuRow(stringResource(R.string.checkout_open_cash_drawer), it) }
        MenuRow(stringResource(R.string.tips_setting_title), gotoOrderDetail)
        MenuRow(stringResource(R.string.common_cancel), hidden)
    }
}

/**
 * Each row is one full-width tap target followed by a divider, so the last row (cancel) also ends
 * with a divider.
 */
@Composable
private fun MenuRow(text: String, onClick: () -> Unit) {
    Text(text, Modifier.fillMaxWidth().clickableNoIndication(onClick = onClick).padding(16.dp), style = AppTypography.body().copy(color = AppColors.textPrimary()))
    Divider(color = AppColors.divider())
}

/**
 * The order discount: an amount, or a percent of the bill, with a reason; the discount can't go
 * above [maxAmount]. A zero amount clears the discount.
 */
@Composable
fun checkoutSheet(
    maxAmount: Long,
    discountFlow: Flow<String?>,
    onDismiss: () -> Unit,
    onSubmit: (Long, String, String, Double, CalcDiscountAmountResult?) -> Unit
) {
    val model: CheckoutViewModel = viewModel()
    // These holders live only while the sheet is composed (remember, not rememberSaveable), so
    // reopening the sheet starts from empty text and Amount mode.
    val discountType = remember { mutableStateOf(DiscountType.Amount) }
    val amountText = remember { mutableStateOf("") }
    val percentText = remember { mutableStateOf("") }
    val percentValue = remember { mutableStateOf(0.0) }
    val reasonText = remember { mutableStateOf("") }
    val remarkText = remember { mutableStateOf("") }
    val calcResult = remember { mutableStateOf<CalcDiscountAmountResult?>(null) }
    // Keyed on discountFlow, so a new flow instance cancels the old collector and starts another.
    // The collector is given the same state holders the keypad writes, so emitted values can
    // change them.
    LaunchedEffect(discountFlow) {
        discountFlow.collect(DiscountInputCollector(model, discountType, percentText, percentValue, calcResult, amountText))
    }
    val percent = discountType.value == DiscountType.Percent
    Column(Modifier.fillMaxWidth().background(AppColors.surface()).padding(top = 16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Tapping a type only sets discountType; the entered texts are kept, so switching mode
            // does not clear amountText or percentText.
            DiscountType.values().forEach { type ->
                ActionButton(text = stringResource(if (type == DiscountType.Amount) R.string.tips_by_amount else R.string.tips_by_percentage),
                    style = if (discountType.value == type) ButtonStyle.Primary else ButtonStyle.OutlineAccent, size = ButtonSize.Dialog,
                    onClick = { discountType.value = type })
            }
        }
        // amountText is what the money line shows in both modes, so in percent mode it depends on
        // the percent handlers, which are passed amountText. Empty texts show as 0; for example,
        // percentText "10" and amountText "5" read as "10% = " plus the formatted result of
        // parsing "5".
        Text((if (percent) "${percentText.value.ifEmpty { "0" }}% = " else "") + MoneyFormatter.formatWithSymbol(MoneyFormatter.parseAmount(amountText.value.ifEmpty { "0" })),
            Modifier.padding(horizontal = 16.dp), style = AppTypography.title().copy(color = AppColors.textPrimary()))
        OutlinedTextField(reasonText.value, { reasonText.value = it }, Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            label = { Text(stringResource(R.string.temporary_charge_reason)) }, singleLine = true)
        OutlinedTextField(remarkText.value, { remarkText.value = it }, Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            label = { Text(stringResource(R.string.temporary_charge_remark)) }, singleLine = true)
        // Handlers and decimal places follow the mode at each recomposition: two decimals for a
        // percent, MoneyFormatter.decimalPlaces for money. Clear resets amount, percent and the
        // calculation result but keeps reason, remark and the chosen type.
        NumberKeyboard(
            decimalDigits = if (percent) 2 else MoneyFormatter.decimalPlaces,
            confirmText = stringResource(R.string.common_confirm),
            onInputChange = if (percent) WordAppendHandler(percentText, model, percentValue, calcResult, amountText) else AmountChangeHandler(model, amountText, calcResult),
            onBackspace = if (percent) WordDeleteAction(percentText, model, percentValue, calcResult, amountText) else AmountResetAction(model, amountText, calcResult),
            onClear = {
                amountText.value = ""
                percentText.value = ""
                percentValue.value = 0.0
                calcResult.value = null
            },
            onConfirm = DiscountSubmitAction(onSubmit, maxAmount, amountText, reasonText, remarkText, calcResult, discountType, percentText)
        )
        // Cancel only calls onDismiss; it leaves the sheet's state as it is.
        ActionButton(Modifier.fillMaxWidth().padding(16.dp, 0.dp, 16.dp, 16.dp), stringResource(R.string.common_cancel), ButtonStyle.OutlineAccent, ButtonSize.Dialog, onClick = onDismiss)
    }
}
