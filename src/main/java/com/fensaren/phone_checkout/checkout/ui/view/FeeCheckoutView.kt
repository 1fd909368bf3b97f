package com.fensaren.phone_checkout.checkout.ui.view

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.format.MoneyFormatter
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.checkout.model.SplitOrderType
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import com.fensaren.phone_common.checkout.model.getPaymentChannel
import com.fensaren.phone_common.checkout.model.getPaymentName
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.ButtonStyle
import com.fensaren.phone_common.ui.view.NumberKeyboard
import keypad.KeypadInput
import theme.AppColors
import theme.AppTypography

/**
 * The amount of the current bill or split, the amount received (typed on the pad that a tap on it
 * opens; the bill's at first) and the open payment channels. A channel takes the amount received,
 * and the amounts taken pay the bill once they cover it; until then the amount received shows what
 * is left. [onClose] is given when the view stands in a sheet.
 */
@Composable
fun FeeCheckoutView(onClose: (() -> Unit)? = null) {
    val vm: CheckoutViewModel = viewModel()
    val activity = LocalContext.current as Activity
    val amount = vm.getSplitAmount()
    // a reload after a payment that left the order open starts the received amount over, at the bill that is asked next
    LaunchedEffect(amount, vm.orderDetail) { vm.amountInput.value = MoneyFormatter.formatAmount(amount).replace(MoneyFormatter.groupingSeparator.toString(), "") }
    var typing by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth().background(AppColors.surface()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.checkout_payable), Modifier.weight(1f), style = AppTypography.body().copy(color = AppColors.textSecondary()))
            Text(MoneyFormatter.formatWithSymbol(amount), style = AppTypography.title().copy(color = AppColors.textPrimary()))
        }
        Row(Modifier.clickable { typing = !typing }, verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.print_total_received), Modifier.weight(1f), style = AppTypography.body().copy(color = AppColors.textSecondary()))
            Text(vm.amountInput.value, style = AppTypography.title().copy(color = AppColors.accent()))
        }
        if (typing) NumberKeyboard(onInputChange = vm::appendInput, onBackspace = { vm.amountInput.value = KeypadInput.deleteLast(vm.amountInput.value) },
            onClear = { vm.amountInput.value = "" }, onConfirm = { vm.formatAmountInput(); typing = false })
        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            vm.getPayChannels().filter { it.is_open }.forEach { channel ->
                ActionButton(text = channel.getPaymentName(), style = ButtonStyle.OutlineAccent, size = ButtonSize.Dialog,
                    enabled = amount > 0 && !vm.getSubmitting().value, onClick = {
                        vm.addSplitPayment(channel.getPaymentChannel(), channel.method_enum)
                        if (vm.payableAmount.value <= 0L) {
                            vm.payWithSelectedChannel(activity, vm.orderDetail?.id.orEmpty(), vm.splitOrderType.value != SplitOrderType.none)
                            onClose?.invoke()
                        }
                    })
            }
        }
    }
}
