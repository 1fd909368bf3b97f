/*
 * Sets the shared reason state back to empty text whenever it is invoked.
 */
package app.checkout.temporarycharge

import androidx.compose.runtime.MutableState

class ClearReasonAction(private val state: MutableState<String>) : () -> Unit {
    override fun invoke() {
        state.value = ""
    }
}
