/*
 * Turns showing a modal bottom sheet into a callback object of type () -> Unit.
 */
package com.fensaren.phone_checkout.checkout.ui.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_common.ui.view.BottomSheetHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LaunchSheetAnimationLambda(
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState
) : () -> Unit {
    override fun invoke() {
        // Each call starts a new coroutine in scope and returns without waiting for the sheet.
        scope.launch {
            BottomSheetHelper.show(state)
        }
    }
}
