package com.fensaren.phone_checkout.checkout.ui.page

import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel

/**
 * Only clears checkoutFailedToastVisible and never touches any sheet state.
 */
internal class DismissSheetLambda(private val viewModel: CheckoutViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.checkoutFailedToastVisible.value = false
    }
}
