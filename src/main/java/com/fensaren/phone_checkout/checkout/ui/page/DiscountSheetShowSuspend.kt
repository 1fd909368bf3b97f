package com.fensaren.phone_checkout.checkout.ui.page

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_common.ui.view.BottomSheetHelper

@OptIn(ExperimentalMaterialApi::class)
suspend fun DiscountSheetHideSuspend(state: ModalBottomSheetState) {
    // Goes through BottomSheetHelper rather than calling state.hide() directly.
    BottomSheetHelper.hide(state)
}
