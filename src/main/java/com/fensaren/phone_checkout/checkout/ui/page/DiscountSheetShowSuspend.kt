/*
 * Suspending wrapper that shows the given modal bottom sheet through BottomSheetHelper, so it must
 * be called from a coroutine.
 */
package com.fensaren.phone_checkout.checkout.ui.page

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_common.ui.view.BottomSheetHelper

@OptIn(ExperimentalMaterialApi::class)
suspend fun DiscountSheetShowSuspend(state: ModalBottomSheetState) {
    // Opens the order discount sheet through BottomSheetHelper.
    BottomSheetHelper.show(state)
}
