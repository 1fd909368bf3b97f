/*
 * Forwards a typed percent key to CheckoutViewModel.inputDiscountPercent together with the four
 * states it may update. It passes both the key and the candidate text formed by appending the key
 * to the current text. The view model decides what to accept; this class changes no state itself.
 */
package com.fensaren.phone_checkout.checkout.ui.view

import androidx.compose.runtime.MutableState
import com.fensaren.data.checkout.fee.model.CalcDiscountAmountResult
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel

class WordAppendHandler(
    private val text: MutableState<String>,
    private val model: CheckoutViewModel,
    private val doubleState: MutableState<Double>,
    private val calcResult: MutableState<CalcDiscountAmountResult?>,
    private val wordText: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        model.inputDiscountPercent(
            text = text,
            doubleState = doubleState,
            calcResult = calcResult,
            wordText = wordText,
            value = value,
            text.value + value
        )
    }
}
