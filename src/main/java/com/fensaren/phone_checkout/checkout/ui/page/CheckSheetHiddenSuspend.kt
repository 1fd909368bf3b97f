/*
 * Hides the OTP and tip bottom sheets when the order sheet is not hidden, and does nothing
 * otherwise.
 */
package com.fensaren.phone_checkout.checkout.ui.page

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CheckSheetHiddenSuspend(
    private val orderSheetState: ModalBottomSheetState,
    private val scope: CoroutineScope,
    private val otpSheetState: ModalBottomSheetState,
    private val tipSheetState: ModalBottomSheetState
) : suspend () -> Unit {
    override suspend fun invoke() {
        if (orderSheetState.currentValue != ModalBottomSheetValue.Hidden) {
            // The hides run in a new coroutine, so invoke returns at once; the tip sheet starts
            // hiding only after the OTP hide completes.
            scope.launch {
                otpSheetState.hide()
                tipSheetState.hide()
            }
        }
    }

}
