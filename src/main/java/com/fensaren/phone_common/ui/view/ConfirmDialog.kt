/*
 * Provides two ConfirmDialog overloads. One builds a standard card from the title, message and
 * button texts with ActionButton. The other wraps any content in the same white rounded card. Both
 * compose nothing while visible is false, and neither changes visible itself, so the caller's
 * callbacks must clear it to close the dialog.
 */
package com.fensaren.phone_common.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import theme.AppColors
import theme.AppTypography

/** Confirm alone, or cancel and confirm side by side. */
enum class ButtonArrangement { Single, Double }

/**
 * Centred dialog with a title, a message and its buttons; shown while [visible] holds. Tapping
 * outside or back calls [onDismiss], which cancels unless given.
 */
@Composable
fun ConfirmDialog(
    visible: Boolean = true,
    title: String? = null,
    message: String? = null,
    messageStyle: TextStyle = AppTypography.body().copy(color = AppColors.textSecondary()),
    confirmText: String? = null,
    cancelText: String? = null,
    buttonArrangement: ButtonArrangement = ButtonArrangement.Double,
    onConfirm: () -> Unit,
    onCancel: () -> Unit = {},
    onDismiss: () -> Unit = onCancel,
) {
    // Leaving composition removes the Dialog, which is how the caller closes it.
    if (!visible) return
    // onDismiss defaults to onCancel, so a back press or an outside tap acts as cancel unless a
    // separate handler is passed.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(12.dp))
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A null or empty title is skipped.
            if (!title.isNullOrEmpty()) {
                Text(text = title, style = AppTypography.titleSmall(), textAlign = TextAlign.Center)
            }
            if (!message.isNullOrEmpty()) {
                // The 8dp gap is added only when a title is shown above the message.
                if (!title.isNullOrEmpty()) Spacer(Modifier.height(8.dp))
                Text(text = message, style = messageStyle, textAlign = TextAlign.Center)
            }
            // This 20dp gap above the buttons is always there, even with no title or message.
            Spacer(Modifier.height(20.dp))
            // Each button gets weight 1, so two buttons split the width with 12dp between them,
            // and Single gives the confirm button the full width.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                if (buttonArrangement == ButtonArrangement.Double) {
                    // The cancel button has an outline, and a null cancelText falls back to
                    // "Cancel".
                    ActionButton(
                        modifier = Modifier.weight(1f),
                        text = cancelText ?: "Cancel",
                        style = ButtonStyle.OutlineAccent,
                        size = ButtonSize.Dialog,
                        onClick = onCancel
                    )
                }
                // The confirm button is filled, and a null confirmText falls back to "OK".
                ActionButton(
                    modifier = Modifier.weight(1f),
                    text = confirmText ?: "OK",
                    size = ButtonSize.Dialog,
                    onClick = onConfirm
                )
            }
        }
    }
}

/**
 * Centred dialog around [content]; with [needDisableButton] it shows a close mark that calls
 * [onDismiss], as back and outside taps do when [properties] allow them.
 */
@Composable
fun ConfirmDialog(
    modifier: Modifier = Modifier,
    visible: Boolean = true,
    needDisableButton: Boolean = false,
    properties: DialogProperties = DialogProperties(),
    onDismiss: () -> Unit,
    content: @Composable () -> Unit,
) {
    if (!visible) return
    // properties decide whether a back press or an outside tap reaches onDismiss.
    Dialog(onDismissRequest = onDismiss, properties = properties) {
        // The caller's modifier is applied first, outside the white card and its 16dp padding.
        Box(modifier = modifier.background(Color.White, RoundedCornerShape(12.dp)).padding(16.dp)) {
            content()
            // The close mark is drawn after the content, in the padded top-right corner, so it
            // sits over the content and calls onDismiss when tapped.
            if (needDisableButton) {
                Text(
                    text = "\u2715",
                    style = AppTypography.titleSmall(),
                    modifier = Modifier.align(Alignment.TopEnd).clickable(onClick = onDismiss)
                )
            }
        }
    }
}
