/*
 * Turns a MutableState<Boolean> into a () -> Unit callback. Each call sets the state to false, so
 * repeated calls change nothing.
 */
package com.fensaren.phone_common.settlement.page

import androidx.compose.runtime.MutableState

private class SettlementDismissAction(private val state: MutableState<Boolean>) : () -> Unit {
    override fun invoke() = dismiss()
    private fun dismiss() { state.value = false }
}
