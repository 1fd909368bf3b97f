/*
 * Animates the given bottom sheet to hidden through hide(), suspending until the animation ends,
 * once charges are launched.
 */
package com.fensaren.phone_checkout.checkout.ui.page

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue

@OptIn(ExperimentalMaterialApi::class)
suspend fun SnapSheetHidden(state: ModalBottomSheetState) {
    state.hide()
}
