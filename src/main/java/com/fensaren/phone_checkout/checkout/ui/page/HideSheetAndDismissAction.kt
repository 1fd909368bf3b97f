/*
 * Closes the sheet and turns on swipe-card mode in the view model.
 */
package com.fensaren.phone_checkout.checkout.ui.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class HideSheetAndDismissAction(
    private val scope: CoroutineScope,
    private val model: CheckoutViewModel,
    private val state: ModalBottomSheetState,
) : () -> Unit {
    override fun invoke() {
        scope.launch { state.hide() }
        // Runs right after the hide is launched, without waiting for the sheet to finish closing.
        model.setIsSwipeCardMode(true)
    }
}
