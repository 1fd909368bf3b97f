/*
 * Validates and submits the discount form. A zero or negative amount submits a cleared discount at
 * once. A blank reason shows a toast and stops. An amount within maxAmount has its type and rate
 * written onto the result before onSubmit runs. An amount above maxAmount returns with no callback
 * and no message.
 */
package com.fensaren.phone_checkout.checkout.ui.view

import androidx.compose.runtime.MutableState
import app.format.MoneyFormatter
import checkout.fee.CalcFeeUtils
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.checkout.fee.model.CalcDiscountAmountResult
import com.fensaren.phone_checkout.R
import java.math.BigDecimal

/**
 * onSubmit takes, in order, the amount, reason, remark, rate and calculation result.
 */
class DiscountSubmitAction(
    private val onSubmit: (
        Long,
        String,
        String,
        Double,
        CalcDiscountAmountResult?
    ) -> Unit,
    private val maxAmount: Long,
    private val amountText: MutableState<String>,
    private val reasonText: MutableState<String>,
    private val remarkText: MutableState<String>,
    private val calcResult: MutableState<CalcDiscountAmountResult?>,
    private val discountType: MutableState<DiscountType>,
    private val percentText: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val discountAmount = MoneyFormatter.parseAmount(amountText.value)
        if (discountAmount <= 0L) {
            // This path runs before the reason check, so clearing a discount needs no reason.
            onSubmit(0L, reasonText.value, remarkText.value, 0.0, null)
            return
        }

        if (reasonText.value.isBlank()) {
            ToastUtils.showShort(R.string.checkout_discount_reason_tips)
            return
        }

        if (discountAmount <= maxAmount) {
            // These writes change the object held in calcResult in place. When calcResult is null
            // they are skipped, and onSubmit then receives null.
            calcResult.value?.discountType =
                if (discountType.value == DiscountType.Percent) "percent" else "amount"

            var discountRate = 0.0
            if (discountType.value == DiscountType.Percent) {
                // The parsed percent text is divided by 100; for example, a parsed 15 gives 0.15.
                discountRate = CalcFeeUtils.divide(
                    BigDecimal.valueOf(MoneyFormatter.parseAmount(percentText.value)),
                    100.0.toBigDecimal()
                )
                    .toDouble()
            }
            calcResult.value?.discountRate = discountRate

            // In amount mode the rate passed is 0.0, which matches the rate stored on the result
            // above.
            onSubmit(
                discountAmount,
                reasonText.value,
                remarkText.value,
                if (discountType.value == DiscountType.Amount) 0.0 else discountRate,
                calcResult.value
            )
        }
    }
}
