/*
 * Suspends until the given bottom sheet finishes its animated hide, once the discount check has
 * run.
 */
package com.fensaren.phone_checkout.checkout.ui.page

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState

@OptIn(ExperimentalMaterialApi::class)
suspend fun DiscountSheetHideAfterSuspend(state: ModalBottomSheetState) {
    state.hide()
}
