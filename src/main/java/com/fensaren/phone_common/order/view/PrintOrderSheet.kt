/*
 * Lays out the print choices of an order as a titled column of full-width buttons that ends with a
 * cancel button. Each button only calls the callback it was given.
 */
package com.fensaren.phone_common.order.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.R
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.ButtonStyle
import theme.AppTypography

/**
 * The print choices of an order: its bill, and where given its kitchen slip, receipt.
 * A choice whose action is null is not offered.
 */
@Composable
fun PrintOrderSheet(
    onDismissRequest: () -> Unit,
    onPrintBill: () -> Unit,
    onPrintKitchen: (() -> Unit)? = null,
    onPrintReceipt: (() -> Unit)? = null,
    billText: String = stringResource(R.string.printer_check_out_receipt),
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(text = stringResource(R.string.order_dish_print), style = AppTypography.sheetTitle)
        // The bill button is always shown; its label can be replaced through billText, which
        // defaults to the checkout receipt text.
        ActionButton(modifier = Modifier.fillMaxWidth(), text = billText, style = ButtonStyle.OutlineAccent, onClick = onPrintBill)
        // When both optional choices are given, the kitchen button comes before the receipt
        // button.
        onPrintKitchen?.let { ActionButton(modifier = Modifier.fillMaxWidth(), text = stringResource(R.string.printer_preparation_receipt), style = ButtonStyle.OutlineAccent, onClick = it) }
        onPrintReceipt?.let { ActionButton(modifier = Modifier.fillMaxWidth(), text = stringResource(R.string.printer_print_receipt), style = ButtonStyle.OutlineAccent, onClick = it) }
        // Cancel uses the primary style, unlike the outlined print choices above it.
        ActionButton(modifier = Modifier.fillMaxWidth(), text = stringResource(R.string.common_cancel), style = ButtonStyle.Primary, onClick = onDismissRequest)
    }
}
