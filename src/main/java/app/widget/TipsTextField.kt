/*
 * Draws a bordered, fixed-height row that only displays the tip text. The keypad owner holds the
 * string and passes in each new one, and the two flags place the currency symbol before it or a
 * percent sign after it.
 */
package app.widget

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.format.MoneyFormatter
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/**
 * The field a tip is keyed into from the on-screen keypad: it shows [value], after the currency
 * symbol (showDoller) or before "%" (showPercent).
 */
@Composable
fun TipsTextField(
    paddingValues: PaddingValues,
    onValueChange: (String) -> Unit,
    value: String,
    showDoller: Boolean = false,
    showPercent: Boolean = false,
) {
    Row(
        modifier = Modifier.padding(paddingValues).fillMaxWidth().height(48.dp)
            .border(1.dp, AppColors.primary(), AppShapes.small()).padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Both flags may be true at once, and then both the symbol and the percent sign are drawn.
        if (showDoller) Text(MoneyFormatter.currencySymbol, style = AppTypography.bodyLarge(), modifier = Modifier.padding(end = 4.dp))
        // weight(1f) gives the value all the width the optional symbols leave, which keeps the
        // percent sign against the right edge.
        Text(value, style = AppTypography.bodyLarge(), modifier = Modifier.weight(1f))
        if (showPercent) Text("%", style = AppTypography.bodyLarge())
    }
}
