/*
 * Turns the view model's round-down handling into a () -> Unit callback; each invocation calls
 * handleRoundDown once.
 */
package com.fensaren.phone_checkout.checkout.ui.page

import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel

class ViewModelActionLambda(private val model: CheckoutViewModel): () -> Unit {
    override fun invoke() {
        this.model.handleRoundDown()
    }
}
