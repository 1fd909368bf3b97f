/*
 * Opens the view model's bottom sheet through BottomSheetHelper; when bottomSheetState is null,
 * nothing happens.
 */
package com.fensaren.phone_checkout.checkout.ui.page

import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import com.fensaren.phone_common.ui.view.BottomSheetHelper

class ShowSheetSuspend(private val model: CheckoutViewModel) {
    suspend operator fun invoke() {
        model.bottomSheetState?.let { BottomSheetHelper.show(it) }
    }
}
