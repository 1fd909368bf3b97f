/*
 * Keeps the percent discount state in step with a stream of nullable strings. The emitted text is
 * only tested for null. In percent mode, a non-null value reparses amountText as the percentage
 * and recomputes a "percent" discount. In amount mode, a non-null value changes nothing. A null
 * value clears the text, the percentage and the result.
 */
package com.fensaren.phone_checkout.checkout.ui.view

import androidx.compose.runtime.MutableState
import app.format.MoneyFormatter
import checkout.fee.CalcFeeUtils
import com.fensaren.data.checkout.fee.model.CalcDiscountAmountResult
import com.fensaren.data.checkout.fee.model.getDiscount
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import java.math.BigDecimal
import kotlinx.coroutines.flow.FlowCollector

class DiscountInputCollector(
    private val model: CheckoutViewModel,
    private val discountType: MutableState<DiscountType>,
    private val amountText: MutableState<String>,
    private val percentValue: MutableState<Double>,
    private val calcResult: MutableState<CalcDiscountAmountResult?>,
    private val discountText: MutableState<String>,
) : FlowCollector<String?> {
    override suspend fun emit(
        value: String?
    ) {
        if (value != null) {
            if (discountType.value == DiscountType.Percent) {
                // Dividing by 1 runs the parsed text through CalcFeeUtils.divide to get a Double.
                // That Double becomes the percentage value.
                val amount = CalcFeeUtils.divide(
                    BigDecimal.valueOf(
                        MoneyFormatter.parseAmount(amountText.value)
                    ),
                    1.0.toBigDecimal()
                )
                    .toDouble()
                percentValue.value = amount
                calcResult.value = model.calcDiscountAmount(
                        "percent",
                        percentValue.value.toString()
                    )
                // discountText shows the computed money discount, not the percentage that was
                // entered.
                discountText.value = MoneyFormatter.formatAmount(calcResult.value.getDiscount())
            }
        } else {
            // The reset runs whatever the discount type is. This leaves no result behind for a
            // later submit.
            discountText.value = ""
            amountText.value = ""
            percentValue.value = 0.0
            calcResult.value = null
        }
    }
}
