/*
 * Animates the given bottom sheet to hidden and suspends until that animation completes or is
 * cancelled.
 */
package com.fensaren.phone_checkout.checkout.ui.page

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState

@OptIn(ExperimentalMaterialApi::class)
suspend fun HideSheetSuspend(state: ModalBottomSheetState) {
    state.hide()
}
