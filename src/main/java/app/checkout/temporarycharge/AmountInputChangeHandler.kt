package app.checkout.temporarycharge

import androidx.compose.runtime.MutableState
import keypad.KeypadInput

class AmountInputChangeHandler(private val state: MutableState<String>) :
    (String) -> Unit {
    /**
     * Replaces the whole text with KeypadInput.append of the current text and digit.
     */
    override fun invoke(digit: String) {
        state.value = KeypadInput.append(state.value, digit)
    }
}
