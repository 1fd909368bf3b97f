/*
 * Handles one keypad key in amount mode. It appends the key to the amount text, parses the result
 * and asks the view model for an "amount" discount. It may then rewrite the text to the discount
 * that came back. Writing to the MutableState fields lets Compose readers recompose.
 */
package com.fensaren.phone_checkout.checkout.ui.view

import androidx.compose.runtime.MutableState
import app.format.MoneyFormatter
import keypad.KeypadInput
import com.fensaren.data.checkout.fee.model.CalcDiscountAmountResult
import com.fensaren.data.checkout.fee.model.getDiscount
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel

class AmountChangeHandler(
    private val model: CheckoutViewModel,
    private val amountText: MutableState<String>,
    private val calcResult: MutableState<CalcDiscountAmountResult?>,
) : (String) -> Unit {
    override fun invoke(next: String) {
        amountText.value = KeypadInput.append(amountText.value, next)
        val currentAmount = MoneyFormatter.parseAmount(amountText.value)
        // The parsed amount goes to the view model as a string. The result is stored before the
        // check below because that check reads it back.
        calcResult.value = model.calcDiscountAmount("amount", currentAmount.toString())

        // Show the calculated discount instead when it differs from the typed amount
        val formattedAmount = MoneyFormatter.formatAmount(calcResult.value.getDiscount())
        // Formatting and then reparsing the discount puts it in the same parsed form as
        // currentAmount, so the comparison is like for like.
        val formattedAmountParsed = MoneyFormatter.parseAmount(formattedAmount)
        if (currentAmount != formattedAmountParsed) {
            amountText.value = MoneyFormatter.formatAmount(formattedAmountParsed)
        }
    }
}
