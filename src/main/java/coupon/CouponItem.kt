/*
 * Composables for a CRM coupon: a card showing the discount, title, rules and validity, and a
 * confirmation dialog that embeds the same card. Two private helpers build the discount and rule
 * texts from the coupon fields. A discountType of "amount" selects a money amount and any other
 * value selects a percentage. A null amount or percent is shown as zero. The dialog shows the card
 * enabled with an empty click handler, so only its buttons act.
 */
package coupon

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.format.MoneyFormatter
import com.fensaren.phone_common.ext.clickableNoIndication
import com.fensaren.phone_order.R
import theme.AppColors
import theme.AppTypography

/** "-$5.00" for an amount off, "15% off" for a percentage. */
@Composable
private fun discountText(discountType: String, discount: Long?, discountPercent: Double?): String =
    if (discountType == "amount") "-" + MoneyFormatter.formatWithSymbol(discount ?: 0L)
    else stringResource(R.string.crm_coupon_percent_off, MoneyFormatter.formatHideTailZero(discountPercent ?: 0.0))

/** The minimum spend and the cap of the discount, where the coupon has them. */
@Composable
private fun ruleText(minPrice: Long?, maxDiscountPrice: Long?): String = listOfNotNull(
    minPrice?.takeIf { it > 0 }?.let { stringResource(R.string.crm_coupon_min_consumption, MoneyFormatter.formatWithSymbol(it)) },
    maxDiscountPrice?.takeIf { it > 0 }?.let { stringResource(R.string.crm_coupon_max_discount, MoneyFormatter.formatWithSymbol(it)) },
).joinToString(" · ")

/**
 * One coupon card: the discount on the left, title, rules and validity on the right. A disabled
 * card is greyed and ignores taps.
 */
@Composable
fun CouponItem(
    contentPadding: PaddingValues,
    titlePadding: PaddingValues,
    enabled: Boolean,
    title: String,
    minPrice: Long?,
    maxDiscountPrice: Long?,
    discountType: String,
    discount: Long?,
    discountPercent: Double?,
    validity: String,
    onClick: () -> Unit,
) {
    // Clip comes before background, so the fill takes the rounded corners, and contentPadding
    // stays outside the card. The tap handler stays attached and checks enabled when it fires.
    Row(
        Modifier.padding(contentPadding).fillMaxWidth().clip(RoundedCornerShape(8.dp))
            .background(if (enabled) AppColors.selectedSurface() else AppColors.pageBackground())
            .clickableNoIndication { if (enabled) onClick() },
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The colour follows enabled. For example, any type other than "amount" with
        // discountPercent null formats 0.0 through the percent-off string.
        Text(
            discountText(discountType, discount, discountPercent),
            modifier = Modifier.padding(start = 14.dp),
            style = AppTypography.totalStyle().copy(color = if (enabled) AppColors.accent() else AppColors.disabledText())
        )
        // weight(1f) gives this column the width left after the discount text, and titlePadding is
        // applied inside that share.
        Column(Modifier.weight(1f).padding(titlePadding), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(title, style = AppTypography.itemName())
            // Gives an empty string when neither minPrice nor maxDiscountPrice is above zero, and
            // then no rule line is drawn. For example, minPrice 0 with maxDiscountPrice 300 shows
            // only the cap line.
            ruleText(minPrice, maxDiscountPrice).takeIf { it.isNotEmpty() }?.let { Text(it, style = AppTypography.caption()) }
            Text(validity, style = AppTypography.caption())
        }
    }
}

/** Asks before a coupon is redeemed, showing what it gives. */
@Composable
fun CouponRedeemDialog(
    title: String,
    coupon: String,
    minPrice: Long?,
    maxDiscountPrice: Long?,
    discountType: String,
    discount: Long?,
    discountPercent: Double?,
    validity: String,
    confirmButton: String,
    onClickConfirm: () -> Unit,
    onClickDismiss: () -> Unit,
) {
    // The card gets zero outer padding and 12dp title padding; tapping outside the dialog and the
    // cancel button both call onClickDismiss.
    AlertDialog(
        onDismissRequest = onClickDismiss,
        title = { Text(title, style = AppTypography.title()) },
        text = {
            CouponItem(PaddingValues(0.dp), PaddingValues(12.dp), true, coupon, minPrice, maxDiscountPrice, discountType, discount, discountPercent, validity) {}
        },
        confirmButton = { TextButton(onClick = onClickConfirm) { Text(confirmButton) } },
        dismissButton = { TextButton(onClick = onClickDismiss) { Text(stringResource(R.string.common_cancel)) } },
    )
}
