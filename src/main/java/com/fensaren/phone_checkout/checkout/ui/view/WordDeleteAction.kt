/*
 * Handles delete for the percent input through the same view model method as the append handler.
 * It passes an empty key and the current text minus its last character. On empty text, dropLast(1)
 * returns an empty string and does not throw. All state changes are left to inputDiscountPercent.
 */
package com.fensaren.phone_checkout.checkout.ui.view

import androidx.compose.runtime.MutableState
import com.fensaren.data.checkout.fee.model.CalcDiscountAmountResult
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import kotlin.text.dropLast

class WordDeleteAction(
    private val text: MutableState<String>,
    private val model: CheckoutViewModel,
    private val doubleState: MutableState<Double>,
    private val calcResult: MutableState<CalcDiscountAmountResult?>,
    private val wordText: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        model.inputDiscountPercent(
            text = text,
            doubleState = doubleState,
            calcResult = calcResult,
            wordText = wordText,
            value = "",
            text.value.dropLast(1)
        )
    }
}
