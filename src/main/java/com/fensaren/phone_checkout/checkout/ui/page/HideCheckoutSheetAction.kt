/*
 * Closes the sheet when invoked; since hide() suspends, it is launched in the given scope and
 * invoke returns immediately.
 */
package com.fensaren.phone_checkout.checkout.ui.page

import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class HideCheckoutSheetAction(
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState,
) : () -> Unit {
    override fun invoke() {
        scope.launch { state.hide() }
    }
}
