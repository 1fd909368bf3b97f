package app.checkout.temporarycharge

import androidx.compose.runtime.MutableState
import keypad.KeypadInput

class BackspaceAmountAction(private val state: MutableState<String>) : () -> Unit {
    /**
     * Stores KeypadInput.deleteLast of the current text back into the same state.
     */
    override fun invoke() {
        state.value = KeypadInput.deleteLast(state.value)
    }
}
