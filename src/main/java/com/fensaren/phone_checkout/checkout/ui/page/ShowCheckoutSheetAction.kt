package com.fensaren.phone_checkout.checkout.ui.page

import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import com.fensaren.phone_common.ui.view.BottomSheetHelper

// Opens the view model's bottom sheet, if it has one.
internal suspend fun ShowCheckoutSheetAction(viewModel: CheckoutViewModel) {
    // Read once into a local so the null check and the open use the same state.
    val state = viewModel.bottomSheetState
    if (state != null) {
        BottomSheetHelper.show(state)
    }
}
