/*
 * Provides bottom-sheet contents for an order. OrderSheet collects a short text reason, with a
 * character counter and cancel and confirm buttons. DishOperateSheet offers confirm, confirm and
 * print, and cancel. Both only render and forward taps; the caller decides what each callback does
 * and when the sheet closes.
 */
package com.fensaren.phone_common.order.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.format.MoneyFormatter
import com.fensaren.phone_common.R
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.ButtonStyle
import theme.AppTypography

/**
 * A sheet that asks for the reason of a cancel or a refund (at most [maxLength] characters) and
 * hands it to [onConfirmRequest]; a refund shows its amount above the reason.
 */
@Composable
fun OrderSheet(
    type: OrderSheetType,
    title: String,
    content: String? = null,
    reason: String? = null,
    price: Long? = null,
    confirmText: String? = null,
    maxLength: Int = 100,
    onDismissRequest: () -> Unit,
    onConfirmRequest: (String) -> Unit,
) {
    // Keyed on type, so the text resets to reason when the sheet switches type but keeps what was
    // typed across recompositions of the same type.
    val input = remember(type) { mutableStateOf(reason.orEmpty()) }
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(title, style = AppTypography.title())
        // The content and amount lines appear only when they are supplied, whatever the sheet
        // type.
        if (!content.isNullOrEmpty()) Text(content, style = AppTypography.body())
        if (price != null) Text(MoneyFormatter.formatWithSymbol(price), style = AppTypography.amount())
        OutlinedTextField(
            value = input.value,
            onValueChange = { input.value = it.take(maxLength) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("${input.value.length}/$maxLength") }
        )
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            ActionButton(Modifier.weight(1f), stringResource(R.string.common_cancel), ButtonStyle.OutlineAccent, ButtonSize.Dialog, onClick = onDismissRequest)
            ActionButton(Modifier.weight(1f), confirmText ?: stringResource(R.string.common_confirm), size = ButtonSize.Dialog,
                enabled = input.value.isNotBlank(), onClick = { onConfirmRequest(input.value.trim()) })
        }
    }
}

/** The print sheet of an order: confirm its new rounds, or confirm them and print the bill. */
@Composable
fun DishOperateSheet(onCancel: () -> Unit, onOnlyConfirm: () -> Unit, onPrintConfirm: () -> Unit) {
    // The buttons run from top to bottom: confirm only, confirm and print, then cancel.
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        ActionButton(Modifier.fillMaxWidth(), stringResource(R.string.common_confirm), ButtonStyle.OutlineAccent, onClick = onOnlyConfirm)
        ActionButton(Modifier.fillMaxWidth(), stringResource(R.string.order_confirm_and_print), onClick = onPrintConfirm)
        ActionButton(Modifier.fillMaxWidth(), stringResource(R.string.common_cancel), ButtonStyle.OutlineAccent, onClick = onCancel)
    }
}
