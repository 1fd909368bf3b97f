/*
 * Animates the given bottom sheet to hidden, suspending until done, after a seat split choice.
 */
package com.fensaren.phone_checkout.checkout.ui.page

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState

@OptIn(ExperimentalMaterialApi::class)
suspend fun HideSheetAfterSplitSeat(state: ModalBottomSheetState) {
    state.hide()
}
