/*
 * A state dialog. The type supplies the icon from its enum entry and decides the tint: accent for
 * Success, the warning colour otherwise. Title, message and second line are each skipped when null
 * or empty. The buttons share the width equally: an optional outlined cancel and a filled confirm.
 * Button clicks and outside taps resolve through one fallback chain, so passing just one of
 * onCancel and onDismiss covers both.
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import theme.AppColors
import theme.AppTypography

/** The state a [StateTipsDialog] reports, shown by its icon. */
enum class StateTipsDialogType(val icon: ImageVector) {
    /**
     * Each entry carries its Material icon; the dialog tints only Success differently from the
     * other two.
     */
    Success(Icons.Filled.CheckCircle),
    Warning(Icons.Filled.Warning),
    Info(Icons.Filled.Info)
}

/**
 * Dialog with a state icon, a title, a message with an optional second line, and a confirm button;
 * a cancel button shows beside it when [cancelText] is given or [showCancelBtn] is set. Cancel and
 * dismiss each fall back on the other.
 */
@Composable
fun StateTipsDialog(
    type: StateTipsDialogType,
    title: String? = null,
    message: String? = null,
    secondaryText: String? = null,
    cancelText: String? = null,
    confirmText: String? = null,
    confirmColor: Color = AppColors.accent(),
    showCancelBtn: Boolean = cancelText != null,
    onCancel: (() -> Unit)? = null,
    onDismiss: (() -> Unit)? = null,
    onConfirm: () -> Unit,
) {
    // The cancel button runs onCancel, else onDismiss, else nothing; a dismiss request runs
    // onDismiss, else that same cancel. With only onCancel, an outside tap runs onCancel; with
    // only onDismiss, the cancel button runs onDismiss. With neither, both do nothing, and the
    // dialog stays until the caller stops composing it.
    val cancel = onCancel ?: onDismiss ?: {}
    Dialog(onDismissRequest = onDismiss ?: cancel) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(12.dp))
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                imageVector = type.icon,
                contentDescription = null,
                tint = if (type == StateTipsDialogType.Success) AppColors.accent() else AppColors.warning(),
                modifier = Modifier.size(48.dp)
            )
            // The 12dp spacer goes with the title, so a missing title leaves no gap under the
            // icon.
            if (!title.isNullOrEmpty()) {
                Spacer(Modifier.height(12.dp))
                Text(text = title, style = AppTypography.titleSmall(), textAlign = TextAlign.Center)
            }
            // Each non-empty text gets an 8dp gap above it. With neither text, the icon or title
            // is followed straight by the 20dp spacer.
            listOfNotNull(message, secondaryText).filter { it.isNotEmpty() }.forEach {
                Spacer(Modifier.height(8.dp))
                Text(text = it, style = AppTypography.body().copy(color = AppColors.textSecondary()), textAlign = TextAlign.Center)
            }
            Spacer(Modifier.height(20.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // showCancelBtn defaults to cancelText != null but can be set true without a text,
                // in which case the label falls back to "Cancel".
                if (showCancelBtn) {
                    ActionButton(
                        modifier = Modifier.weight(1f),
                        text = cancelText ?: "Cancel",
                        style = ButtonStyle.OutlineAccent,
                        size = ButtonSize.Dialog,
                        onClick = cancel
                    )
                }
                // confirmColor sets the button background, and the height matches the dialog-size
                // ActionButton beside it. Color.Unspecified in the text style lets the button's
                // white content colour apply.
                Button(
                    onClick = onConfirm,
                    modifier = Modifier.weight(1f).height(ButtonSize.Dialog.height),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(backgroundColor = confirmColor, contentColor = Color.White),
                    elevation = null
                ) {
                    Text(text = confirmText ?: "OK", style = AppTypography.actionText().copy(color = Color.Unspecified), maxLines = 1)
                }
            }
        }
    }
}
