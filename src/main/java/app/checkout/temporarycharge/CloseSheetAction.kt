/*
 * Sets the shared Boolean state to false each time it is invoked.
 */
package app.checkout.temporarycharge

import androidx.compose.runtime.MutableState

class CloseSheetAction(private val state: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        state.value = false
    }
}
