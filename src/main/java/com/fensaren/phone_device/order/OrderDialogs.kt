/*
 * Two order-screen dialogs, each composing nothing while visible is false. The caller toggles
 * visibility, and neither dialog hides itself after a submit or a selection. TextInputDialog keeps
 * its own text state; PlatformSelectDialog reads the shared platform list from OrderCountState and
 * redraws when it changes.
 */
package com.fensaren.phone_device.order

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.data.shop.model.DeliveryPlatformModel
import com.fensaren.phone_order.R
import orderstate.OrderCountState
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import theme.AppTypography

/**
 * Asks for a text (an order number); [onSubmit] gets it trimmed, and only when it is not blank. Not at the platform's
 * default width, as ShiftRecordDialog: a window wider than that width measures the text field at both widths without end.
 */
@Composable
fun TextInputDialog(visible: Boolean, onDismiss: () -> Unit, onSubmit: (String) -> Unit) {
    // The early return comes before remember, so hiding the dialog discards the typed text and
    // reopening starts empty.
    if (!visible) return
    val text = remember { mutableStateOf("") }
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(Modifier.padding(horizontal = 24.dp).fillMaxWidth().background(Color.White, RoundedCornerShape(12.dp)).padding(20.dp)) {
            Text(stringResource(R.string.order_find), style = AppTypography.titleSmall())
            OutlinedTextField(
                value = text.value,
                onValueChange = { text.value = it },
                singleLine = true,
                placeholder = { Text(stringResource(R.string.order_number_hint)) },
                modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp)
            )
            // The confirm label is plain clickable text. "  42 " submits "42"; an all-blank entry
            // does nothing.
            Text(
                stringResource(R.string.common_confirm),
                style = AppTypography.body(),
                modifier = Modifier.clickable { if (text.value.isNotBlank()) onSubmit(text.value.trim()) }.padding(8.dp)
            )
        }
    }
}

/** Lists the shop's delivery platforms (OrderCountState.deliveryPlatforms); a tap selects one. */
@Composable
fun PlatformSelectDialog(visible: Boolean, onDismiss: () -> Unit, onSelect: (DeliveryPlatformModel) -> Unit) {
    if (!visible) return
    // The list is collected only while the dialog is composed, that is, while visible.
    val platforms = OrderCountState.deliveryPlatforms.collectAsState().value
    Dialog(onDismissRequest = onDismiss) {
        Column(Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(12.dp)).padding(20.dp)) {
            Text(stringResource(R.string.order_choose_platform), style = AppTypography.titleSmall())
            // A platform with a null name shows as an empty row that can still be tapped.
            platforms.forEach { platform ->
                Text(
                    platform.platform.orEmpty(),
                    style = AppTypography.body(),
                    modifier = Modifier.fillMaxWidth().clickable { onSelect(platform) }.padding(vertical = 12.dp)
                )
            }
        }
    }
}
