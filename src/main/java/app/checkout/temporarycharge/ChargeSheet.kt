/*
 * Renders the form for one temporary charge: reason buttons, a remark field, the amount shown as
 * money and a number keyboard. The three inputs are remembered state owned here. The keyboard and
 * button actions write to them, and the confirm action receives all three together with the view
 * model and sheet state. On first composition, and whenever the sheet's visibility changes, the
 * inputs are reloaded from the view model's current selection.
 */
package app.checkout.temporarycharge

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.format.MoneyFormatter
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.temporary_price.view_model.TemporaryChargeViewModel
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.ButtonStyle
import com.fensaren.phone_common.ui.view.NumberKeyboard
import kotlinx.coroutines.CoroutineScope
import theme.AppColors
import theme.AppTypography

/**
 * Each key is stored as the reason and compared with a charge's enum; the label is the button's
 * string resource.
 */
private val chargeReasons = listOf(
    "extra_service" to R.string.temporary_charge_extra_service,
    "compensation" to R.string.temporary_charge_compensation,
    "special_food" to R.string.temporary_charge_special_food,
)

/**
 * Entry of one charge: a reason, an optional remark and the amount; each opening starts from the
 * selected charge, or empty for a new one.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ChargeSheet(state: ModalBottomSheetState, scope: CoroutineScope) {
    val model: TemporaryChargeViewModel = viewModel()
    // The amount is kept as plain digit text for the keyboard, with empty meaning nothing entered.
    val amount = remember { mutableStateOf("") }
    val reason = remember { mutableStateOf("") }
    val remark = remember { mutableStateOf("") }
    LaunchedEffect(state.isVisible) {
        // With no current selection the charge is null, so every field falls back to empty for a
        // new charge.
        val charge = model.currentSelection()?.let { model.selectedCharges()[it] }
        // Grouping separators are stripped so the keyboard edits raw digits; for example, if
        // formatAmount gave 1,234.50 with comma grouping, the field holds 1234.50.
        amount.value = charge?.let { MoneyFormatter.formatAmount(it.amount).replace(MoneyFormatter.groupingSeparator.toString(), "") } ?: ""
        reason.value = charge?.enum.orEmpty()
        // A name equal to the enum is just the reason, so the remark stays empty; a name that
        // differs is shown as the remark.
        remark.value = charge?.name?.takeIf { it != charge.enum }.orEmpty()
    }
    Column(Modifier.fillMaxWidth().padding(top = 16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(stringResource(R.string.temporary_charge_reason), Modifier.padding(horizontal = 16.dp), style = AppTypography.subtitle().copy(color = AppColors.textPrimary()))
        Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The selected reason's button gets ClearReasonAction instead of setting the key, so a
            // second tap goes through that action.
            chargeReasons.forEach { (key, label) ->
                ActionButton(text = stringResource(label), style = if (reason.value == key) ButtonStyle.Primary else ButtonStyle.OutlineAccent,
                    size = ButtonSize.Dialog, onClick = if (reason.value == key) ClearReasonAction(reason) else { { reason.value = key } })
            }
        }
        OutlinedTextField(value = remark.value, onValueChange = { remark.value = it }, modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            label = { Text(stringResource(R.string.temporary_charge_remark)) }, singleLine = true)
        // Empty input is shown as 0, formatted with the currency symbol.
        Text(MoneyFormatter.formatWithSymbol(MoneyFormatter.parseAmount(amount.value.ifEmpty { "0" })), Modifier.padding(horizontal = 16.dp),
            style = AppTypography.title().copy(color = AppColors.textPrimary()))
        // decimalDigits passes the currency's decimal places to the keyboard.
        NumberKeyboard(
            decimalDigits = MoneyFormatter.decimalPlaces,
            confirmText = stringResource(R.string.common_confirm),
            onInputChange = AmountInputChangeHandler(amount),
            onBackspace = BackspaceAmountAction(amount),
            onClear = { amount.value = "" },
            onConfirm = SubmitChargeAction(scope, model, amount, reason, state, remark)
        )
    }
}
