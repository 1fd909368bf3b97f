/*
 * Empties the pay status message when invoked as a callback.
 */
package com.fensaren.phone_checkout.checkout.view_model

internal class ClearInputStateAction(private val model: CheckoutViewModel) : () -> Unit {
    override fun invoke() {
        model.getPayStatusMessage().value = ""
    }

}
