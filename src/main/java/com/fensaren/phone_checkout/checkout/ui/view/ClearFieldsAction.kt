/*
 * Empties the percent and amount text states together, so neither input keeps a stale value.
 */
package com.fensaren.phone_checkout.checkout.ui.view

import androidx.compose.runtime.MutableState

class ClearFieldsAction(
    private val percentText: MutableState<String>,
    private val amountText: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        percentText.value = ""
        amountText.value = ""
    }
}
