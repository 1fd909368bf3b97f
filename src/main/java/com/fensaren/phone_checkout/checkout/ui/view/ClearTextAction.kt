/*
 * Sets one text state to the empty string each time it is invoked.
 */
package com.fensaren.phone_checkout.checkout.ui.view

import androidx.compose.runtime.MutableState

class ClearTextAction(
    private val text: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        text.value = ""
    }
}
