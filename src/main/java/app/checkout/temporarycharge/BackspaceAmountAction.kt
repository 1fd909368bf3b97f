package app.checkout.temporarycharge

import androidx.compose.runtime.MutableState
import keypad.KeypadText

class BackspaceAmountAction(private val state: MutableState<String>) : () -> Unit {
    /**
     * Stores KeypadText.deleteLast of the current text back into the same state.
     */
    override fun invoke() {
        state.value = KeypadText.deleteLast(state.value)
    }
}
