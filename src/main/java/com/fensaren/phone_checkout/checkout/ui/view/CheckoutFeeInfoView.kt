/*
 * Renders the checkout fee breakdown as label and amount rows in a fixed order: subtotal,
 * discount, service fee, unpaid and temporary charges, packing fee, tax, round-down and finally
 * the payable total. CheckoutFeeInfoView decides which rows to emit and passes each one to
 * CheckoutFeeV2ItemView. That function hides rows whose amount is zero or negative, unless
 * showZero is set or the amount is null, and formats the rest with MoneyFormatter.
 * CheckoutViewModel supplies the pending-payment flag and, when no override is passed, the payable
 * total. Setting readOnly removes the click handlers, so no action icons appear.
 */
package com.fensaren.phone_checkout.checkout.ui.view

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.format.MoneyFormatter
import util.BoolUtils
import com.fensaren.data.checkout.fee.model.CalcTaxModel
import com.fensaren.data.checkout.fee.model.getName
import com.fensaren.data.checkout.model.AdditionalChargeModel
import com.fensaren.data.checkout.model.CheckoutSplitAdditionalCostModel
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import com.fensaren.phone_common.ext.clickableNoIndication
import theme.AppColors
import theme.AppTypography
import kotlin.math.abs

@Composable
fun CheckoutFeeInfoView(
    subtotalAmount: Long,
    productAmount: Long,
    orderDiscountName: String,
    orderDiscountAmount: Long,
    onOrderDiscountClick: (() -> Unit)? = null,
    serviceFeeName: String,
    serviceFeeAmount: Long,
    unpaidAdditionalCostList: List<CheckoutSplitAdditionalCostModel>,
    temporaryChargeList: List<AdditionalChargeModel>,
    onChargeClick: ((AdditionalChargeModel) -> Unit)? = null,
    packingFee: Long?,
    taxName: String?,
    taxAmount: Long,
    taxList: List<CalcTaxModel?>? = null,
    roundDownAmount: Long,
    onRoundDownClick: (() -> Unit)? = null,
    payableOverride: Long? = null,
    readOnly: Boolean,
) {
    // Resolved from the nearest ViewModelStoreOwner, so this is the same instance that other
    // composables under that owner receive.
    val viewModel = viewModel<CheckoutViewModel>()
    CheckoutFeeV2ItemView(
        title = stringResource(id = R.string.new_print_subtotal),
        amount = subtotalAmount,
    )
    // The product amount row appears only while payment is pending, and its title is indented by
    // four leading spaces.
    if (viewModel.isPaymentPending) {
        CheckoutFeeV2ItemView(
            title = "    " + stringResource(id = R.string.new_fee_product_amount),
            amount = productAmount,
        )
    }
    // A zero discount produces no row, because showZero stays false; a positive discount of 500
    // shows as "-" followed by the formatted 500.
    CheckoutFeeV2ItemView(
        title = orderDiscountName,
        amount = orderDiscountAmount,
        prefix = "-",
        onClick = if (readOnly) null else onOrderDiscountClick
    )

    CheckoutFeeV2ItemView(
        title = serviceFeeName,
        amount = serviceFeeAmount,
    )

    if (unpaidAdditionalCostList.isNotEmpty()) {
        unpaidAdditionalCostList.forEach {
            CheckoutFeeV2ItemView(title = it.name.orEmpty(), amount = it.amount)
        }
    }

    if (temporaryChargeList.isNotEmpty()) {
        temporaryChargeList.forEach { charge ->
            CheckoutFeeV2ItemView(
                title = charge.name,
                amount = charge.amount,
                onClick = if (readOnly || onChargeClick == null) null else {
                    { onChargeClick(charge) }
                },
            )
        }
    }

    // When packingFee is null the row still shows, with its title and a blank amount text.
    CheckoutFeeV2ItemView(
        title = stringResource(id = R.string.print_packing_fee),
        amount = packingFee,
    )

    // A non-empty taxList gives one row per rate; otherwise a single row uses taxName, or the
    // default tax label when taxName is blank.
    if (BoolUtils.isTrue(taxList?.isNotEmpty())) {
        taxList?.forEach {
            CheckoutFeeV2ItemView(
                title = it?.getName() ?: stringResource(id = R.string.common_tax),
                amount = it?.taxAmount ?: 0L,
            )
        }
    } else {
        CheckoutFeeV2ItemView(
            title = if (taxName.isNullOrBlank()) {
                stringResource(id = R.string.common_tax)
            } else {
                taxName
            },
            amount = taxAmount,
        )
    }

    // The sign comes from roundDownAmount and the magnitude from abs; for example, -30 renders as
    // "-" plus the formatted 30, and 0 hides the row.
    CheckoutFeeV2ItemView(
        title = stringResource(R.string.print_round_down),
        amount = abs(roundDownAmount),
        prefix = when {
            roundDownAmount < 0 -> "-"
            roundDownAmount > 0 -> "+"
            else -> ""
        },
        icon = R.drawable.ic_round_clear,
        onClick = if (readOnly) null else onRoundDownClick
    )

    // An explicit override wins; otherwise the payable is recomputed from the view model's fee
    // calculator on every recomposition.
    val payable = if (payableOverride != null) {
        payableOverride
    } else {
        viewModel.getFeeCalculatorForSeat().buildPayableResult().payable
    }
    CheckoutFeeV2ItemView(
        title = stringResource(R.string.checkout_payable),
        amount = payable,
    )
}

@Composable
fun CheckoutFeeV2ItemView(
    title: String,
    subtitle: String? = null,
    amount: Long? = null,
    prefix: String = "",
    color: Color = AppColors.amountColor(),
    showZero: Boolean = false,
    @DrawableRes
    icon: Int = R.drawable.ic_checkout_more,
    onClick: (() -> Unit)? = null,
) {
    // A row is visible for a null amount, for any positive amount, or when showZero is set; an
    // amount of 0 or -5 without showZero renders nothing.
    if (amount == null || showZero || amount > 0) {
        // A non-blank subtitle replaces the whole amount text, including the prefix.
        val amountStr = if (subtitle.isNullOrBlank()) {
            prefix + (amount?.let { MoneyFormatter.formatWithSymbol(amount) } ?: "")
        } else {
            subtitle
        }
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text(
                text = title,
                style = AppTypography.title().copy(color = AppColors.titleColor()),
            )
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    text = amountStr,
                    style = AppTypography.amount().copy(color = color),
                )
                // The action icon, not the whole row, is the tap target, and it exists only when
                // onClick is non-null.
                if (onClick != null) {
                    Image(
                        modifier = Modifier.clickableNoIndication {
                            onClick.invoke()
                        },
                        painter = painterResource(id = icon),
                        contentDescription = null,
                    )
                }
            }
        }
    }
}
