/*
 * Clears the payment status message, then asks the view model to refresh.
 */
package com.fensaren.phone_checkout.checkout.ui.page

import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel

class ResetInputAction(private val model: CheckoutViewModel) : () -> Unit {
    override fun invoke() {
        model.getPayStatusMessage().value = ""
        model.refresh()
    }
}
