/*
 * Builds the checkout bottom sheet from the view model's split amount and discount flow. It also
 * passes a close action and a discount-submit action, which share one coroutine scope and sheet
 * state.
 */
package com.fensaren.phone_checkout.checkout.ui.page

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import com.fensaren.phone_checkout.checkout.ui.view.checkoutSheet
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import kotlinx.coroutines.CoroutineScope

class CheckoutSheetContent(private val model: CheckoutViewModel) {
    @Composable
    fun checkoutSheetContent(checkoutState: ModalBottomSheetState, checkoutScope: CoroutineScope) {
        // New action objects are created on every recomposition.
        checkoutSheet(
            model.getSplitAmount(),
            model.getDiscountFlow(),
            HideCheckoutSheetAction(checkoutScope, checkoutState),
            DiscountSubmitAction(model, checkoutScope, checkoutState)
        )
    }
}
