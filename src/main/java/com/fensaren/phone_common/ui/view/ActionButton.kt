/*
 * Draws the app's button in one of two styles and one of two heights. Both branches share the 8dp
 * rounded shape, the height taken from ButtonSize and the same one-line label. They differ only in
 * colours and in the border.
 */
package com.fensaren.phone_common.ui.view

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import theme.AppColors
import theme.AppTypography

/** Filled accent button, or accent outline on white. */
enum class ButtonStyle { Primary, OutlineAccent }

/** Height of the button: full-width page buttons, or the smaller pair at the foot of a dialog. */
enum class ButtonSize(val height: Dp) { Large(48.dp), Dialog(40.dp) }

/**
 * The app's main button. A disabled button greys out and ignores taps.
 */
@Composable
fun ActionButton(
    modifier: Modifier = Modifier,
    text: String?,
    style: ButtonStyle = ButtonStyle.Primary,
    size: ButtonSize = ButtonSize.Large,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(8.dp)
    // Color.Unspecified lets the Text take the content colour the button supplies, so the label
    // follows the enabled and disabled colours. A null text shows as empty, and long text is cut
    // with an ellipsis.
    val label: @Composable () -> Unit = {
        Text(text = text.orEmpty(), style = AppTypography.actionText().copy(color = Color.Unspecified), maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
    when (style) {
        // Disabled keeps white text on the grey unselected background. A null elevation means the
        // button is drawn without a shadow.
        ButtonStyle.Primary -> Button(
            onClick = onClick,
            modifier = modifier.height(size.height),
            enabled = enabled,
            shape = shape,
            colors = ButtonDefaults.buttonColors(
                backgroundColor = AppColors.accent(),
                contentColor = Color.White,
                disabledBackgroundColor = AppColors.unselectedColor(),
                disabledContentColor = Color.White
            ),
            elevation = null
        ) { label() }
        // The outline colour is not part of outlinedButtonColors here, so the border picks accent
        // or grey from enabled itself. Disabled text uses disabledText.
        ButtonStyle.OutlineAccent -> OutlinedButton(
            onClick = onClick,
            modifier = modifier.height(size.height),
            enabled = enabled,
            shape = shape,
            border = BorderStroke(1.dp, if (enabled) AppColors.accent() else AppColors.unselectedColor()),
            colors = ButtonDefaults.outlinedButtonColors(
                backgroundColor = Color.White,
                contentColor = AppColors.accent(),
                disabledContentColor = AppColors.disabledText()
            )
        ) { label() }
    }
}
