/*
 * Handles the delete key in amount mode. It removes the last input with KeypadInput.deleteLast,
 * reparses the text and recomputes the "amount" discount into calcResult.
 */
package com.fensaren.phone_checkout.checkout.ui.view

import androidx.compose.runtime.MutableState
import app.format.MoneyFormatter
import keypad.KeypadInput
import com.fensaren.data.checkout.fee.model.CalcDiscountAmountResult
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel

class AmountResetAction(
    private val model: CheckoutViewModel,
    private val amountText: MutableState<String>,
    private val calcResult: MutableState<CalcDiscountAmountResult?>,
) : () -> Unit {
    override fun invoke() {
        amountText.value = KeypadInput.deleteLast(amountText.value)
        val currentAmount = MoneyFormatter.parseAmount(amountText.value)
        // Unlike the append handler, this never rewrites the text from the new result.
        calcResult.value = model.calcDiscountAmount("amount", currentAmount.toString())
    }
}
