/*
 * Draws an online order's fare card as a list of labelled money lines. The two public cards both
 * call FareRows and differ only in the feeV2 flag, which picks the subtotal field and whether tax
 * is one line or one line per named tax. Each line goes through FareRow, which hides null or zero
 * amounts, so only charges the order actually has appear, while the total always shows.
 */
package ordersummary

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.format.MoneyFormatter
import com.fensaren.data.delivery.common.model.FareModel
import com.fensaren.phone_order.R
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/** The fare of an online order under the first fee version: dishes, fees, tax, discounts, total. */
@Composable
fun FareCard(fare: FareModel) = FareRows(fare, feeV2 = false)

/**
 * The fare of an online order under the second fee version: dishes before tax, then each tax of
 * the dishes and fees by name.
 */
@Composable
fun FeeV2Card(fare: FareModel) = FareRows(fare, feeV2 = true)

/**
 * The lines keep a fixed order, and the divider always sits just above the total.
 */
@Composable
private fun FareRows(fare: FareModel, feeV2: Boolean) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp)
            .background(AppColors.surface(), AppShapes.card())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // For example, with feeV2 the subtotal reads dishes_total_pre_tax, and without it
        // dishes_total_display.
        FareRow(stringResource(R.string.new_print_subtotal), if (feeV2) fare.dishes_total_pre_tax else fare.dishes_total_display)
        FareRow(stringResource(R.string.new_print_packing_fee), fare.package_fee)
        FareRow(stringResource(R.string.new_print_delivery_fee), fare.delivery_fee)
        // Each extra fee gets its own line under its own name; a null list adds none, and a null
        // name gives an empty label.
        fare.extra_fee_list?.forEach { FareRow(it.name.orEmpty(), it.amount) }
        // The service-fee line needs a non-null service_fee object, and a zero amount in it is
        // still hidden by FareRow.
        fare.service_fee?.let { FareRow(stringResource(R.string.common_service_fee_no_tax), it.amount) }
        // Under feeV2 the dish taxes come first, then the fee taxes; null lists count as empty,
        // and a tax without a name uses the generic tax label.
        if (feeV2) {
            (fare.dishes_taxes.orEmpty() + fare.taxes.orEmpty()).forEach { FareRow(it.name ?: stringResource(R.string.new_print_tax), it.amount) }
        } else {
            FareRow(stringResource(R.string.new_print_tax), fare.tax)
        }
        // Coupon and cash round-down are passed with negative = true, so a coupon of 500 is drawn
        // as "-" followed by the formatted 500.
        FareRow(stringResource(R.string.new_print_coupon), fare.coupon_amount, negative = true)
        FareRow(stringResource(R.string.new_print_tips), fare.tips_amount)
        FareRow(stringResource(R.string.new_print_cash_round_down), fare.round_down_total, negative = true)
        Divider(color = AppColors.divider())
        // always = true keeps the total visible even when it is zero, and also switches it to the
        // title and amount styles.
        FareRow(stringResource(R.string.new_print_total_amount), fare.totalPrice, always = true)
    }
}

/** A fare line; zero amounts are left out unless [always]. */
@Composable
private fun FareRow(label: String, amount: Long?, negative: Boolean = false, always: Boolean = false) {
    // A null amount is treated as zero, so it is hidden the same way as a real zero.
    val value = amount ?: 0L
    if (value == 0L && !always) return
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(text = label, style = if (always) AppTypography.titleSmall() else AppTypography.labelStyle())
        // The minus sign is only added to the text; the value is formatted unchanged.
        Text(
            text = (if (negative) "-" else "") + MoneyFormatter.formatWithSymbol(value),
            style = if (always) AppTypography.amount() else AppTypography.valueStyle()
        )
    }
}
