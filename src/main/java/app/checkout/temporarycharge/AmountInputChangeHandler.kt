package app.checkout.temporarycharge

import androidx.compose.runtime.MutableState
import keypad.KeypadText

class AmountInputChangeHandler(private val state: MutableState<String>) :
    (String) -> Unit {
    /**
     * Replaces the whole text with KeypadText.append of the current text and digit.
     */
    override fun invoke(digit: String) {
        state.value = KeypadText.append(state.value, digit)
    }
}
