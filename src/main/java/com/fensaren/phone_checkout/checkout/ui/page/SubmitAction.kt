/*
 * A submit callback that only delegates to the view model's handleRoundDown on each call.
 */
package com.fensaren.phone_checkout.checkout.ui.page

import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel

internal class SubmitAction(private val viewModel: CheckoutViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.handleRoundDown()
    }

}
