/*
 * Supplies the modal overlays of checkout: a tap-blocking loading scrim, two progress dialogs that
 * can't be dismissed, a receipt dialog, a tips prompt and a payment-method waiting dialog. The
 * caller owns visibility: it shows an overlay by composing it and removes it by no longer
 * composing it, except SelectionDialog, which also takes a visible flag. Only PaymentMethodSheet
 * reads the shared CheckoutViewModel, and it reuses PaymentWaitingView for its layout.
 */
package com.fensaren.phone_checkout.checkout.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import app.format.MoneyFormatter
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import com.fensaren.phone_checkout.R
import com.fensaren.phone_common.ext.clickableNoIndication
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.ButtonStyle
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/** Dims the page and blocks taps while a checkout request runs. */
@Composable
fun CheckoutLoadingView() {
    // The empty clickable consumes every tap on the 60%-black scrim, so nothing underneath reacts
    // while the spinner shows.
    Box(Modifier.fillMaxSize().background(Color.Black.copy(0.6f)).clickableNoIndication {}, contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = AppColors.accent())
    }
}

/** Shown while a paid checkout is being completed; it can't be dismissed. */
@Composable
fun CheckoutSuccessDialog() {
    // An empty onDismissRequest plus both dismiss flags off means back and outside taps do
    // nothing; the dialog goes away only when the caller stops composing it.
    Dialog(onDismissRequest = {}, properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)) {
        Column(Modifier.background(Color.White, AppShapes.dialog()).padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp)) {
            CircularProgressIndicator(color = AppColors.accent())
            Text(stringResource(R.string.ghl_pay_processing_payment), style = AppTypography.body().copy(color = AppColors.textPrimary()))
        }
    }
}

/** Waiting on a payment terminal; with more than one terminal the payment can be moved to another. */
@Composable
fun PaymentWaitingView(
    message: String = stringResource(R.string.ghl_pay_awaiting_payment),
    canSwitchTerminal: Boolean = false,
    onSwitchTerminal: () -> Unit = {}
) {
    // This dialog is locked the same way as the success dialog: the caller removes it, or the user
    // acts through the optional terminal button.
    Dialog(onDismissRequest = {}, properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)) {
        Column(Modifier.width(280.dp).background(Color.White, AppShapes.dialog()).padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)) {
            CircularProgressIndicator(color = AppColors.accent())
            Text(message, style = AppTypography.body().copy(color = AppColors.textPrimary()))
            // canSwitchTerminal defaults to false, so a caller passing only a message gets the
            // spinner and text with no button.
            if (canSwitchTerminal) ActionButton(Modifier.fillMaxWidth(), stringResource(R.string.ghl_pay_choose_terminal), ButtonStyle.OutlineAccent,
                ButtonSize.Dialog, onClick = onSwitchTerminal)
        }
    }
}

/** The receipt of an offline payment: amount, method and the terminal's references. */
@Composable
fun PaymentSuccessTipsDialog(
    amount: Long,
    payMethod: String,
    payChannel: String,
    terminalInvoiceNumber: String,
    payTime: String,
    transactionNumber: String,
    onClose: () -> Unit
) {
    // Unlike the waiting dialogs, back or an outside tap dismisses this one and calls onClose, the
    // same callback as the confirm button.
    Dialog(onDismissRequest = onClose) {
        Column(Modifier.width(320.dp).background(Color.White, AppShapes.dialog()).padding(16.dp, 24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(MoneyFormatter.formatWithSymbol(amount), Modifier.align(Alignment.CenterHorizontally), style = AppTypography.title().copy(color = AppColors.textPrimary()))
            // Blank fields are dropped and the rest keep this fixed order; with payChannel and
            // terminalInvoiceNumber empty, only method, transaction number and time are listed.
            listOf(payMethod, payChannel, terminalInvoiceNumber, transactionNumber, payTime).filter { it.isNotBlank() }.forEach {
                Row(Modifier.fillMaxWidth()) { Text(it, style = AppTypography.body().copy(color = AppColors.textSecondary())) }
            }
            ActionButton(Modifier.fillMaxWidth().padding(top = 8.dp), stringResource(R.string.common_confirm), size = ButtonSize.Dialog, onClick = onClose)
        }
    }
}

/**
 * Asks whether to add tips to a card payment: a suggested rate (its index in [options]) adds that
 * rate at once, confirm opens the tips entry, cancel goes on without tips.
 */
@Composable
fun SelectionDialog(
    visible: Boolean,
    options: List<String> = MoneyFormatter.tipsRatios.map { "$it%" },
    onSelect: (Int) -> Unit,
    onCancel: () -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // Returning before Dialog is what hides it; onDismiss does not close it by itself, and the
    // caller must set visible to false.
    if (!visible) return
    Dialog(onDismissRequest = onDismiss) {
        Column(Modifier.width(320.dp).background(Color.White, AppShapes.dialog()).padding(16.dp, 24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(stringResource(R.string.new_print_tips), Modifier.align(Alignment.CenterHorizontally), style = AppTypography.title().copy(color = AppColors.textPrimary()))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // onSelect gets the position in options, not a rate; with the default list built
                // from MoneyFormatter.tipsRatios each label is a ratio plus "%", so tapping the
                // second label calls onSelect(1).
                options.forEachIndexed { index, option ->
                    ActionButton(Modifier.weight(1f), option, ButtonStyle.OutlineAccent, ButtonSize.Dialog, onClick = { onSelect(index) })
                }
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                ActionButton(Modifier.weight(1f), stringResource(R.string.common_cancel), ButtonStyle.OutlineAccent, ButtonSize.Dialog, onClick = onCancel)
                // Cancel calls onCancel; the second button, labelled with tips_other, calls
                // onConfirm.
                ActionButton(Modifier.weight(1f), stringResource(R.string.tips_other), size = ButtonSize.Dialog, onClick = onConfirm)
            }
        }
    }
}

/** A payment under way with the method the checkout chose. */
@Composable
fun PaymentMethodSheet() {
    val vm: CheckoutViewModel = viewModel()
    // The message is the payment-method string formatted with vm.paymentMethod.value;
    // canSwitchTerminal stays false, so no switch button appears.
    PaymentWaitingView(stringResource(R.string.checkout_payment_method, vm.paymentMethod.value))
}
