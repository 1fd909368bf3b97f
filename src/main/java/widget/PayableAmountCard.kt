/*
 * Shows the amount an unpaid order still owes and two equal buttons, and leaves both actions to
 * the caller's callbacks. The amount is in stored minor units and goes through MoneyFormatter, so
 * its text depends on how MoneyFormatter was last configured.
 */
package widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.format.MoneyFormatter
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.ButtonStyle
import com.fensaren.phone_order.R
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/** What an unpaid order still owes, with the buttons to cancel the order or go and pay it. */
@Composable
fun PayableAmountCard(payableAmount: Long, onCancelOrder: () -> Unit, onPayOrder: () -> Unit) {
    // Modifier order matters: the first padding leaves a margin outside the card, the background
    // paints the card shape, and the second padding insets the content inside it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp)
            .background(AppColors.surface(), AppShapes.card())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(text = stringResource(R.string.checkout_payable), style = AppTypography.titleSmall())
            // With MoneyFormatter set up for MYR with two decimals, an amount of 123456 shows as
            // "RM 1,234.56", as MoneyFormatterTest checks.
            Text(text = MoneyFormatter.formatWithSymbol(payableAmount), style = AppTypography.amount().copy(color = AppColors.priceText()))
        }
        // Both buttons take weight 1f, so they split the width left after the 12 dp gap evenly.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Cancel uses the outlined accent style, and pay keeps ActionButton's default style.
            ActionButton(Modifier.weight(1f), stringResource(R.string.order_cancel), ButtonStyle.OutlineAccent, onClick = onCancelOrder)
            ActionButton(Modifier.weight(1f), stringResource(R.string.order_go_pay), onClick = onPayOrder)
        }
    }
}
