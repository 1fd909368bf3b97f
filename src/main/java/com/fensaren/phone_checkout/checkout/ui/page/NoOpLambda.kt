/*
 * An empty () -> Unit for callbacks that must do nothing.
 */
package com.fensaren.phone_checkout.checkout.ui.page

internal object NoOpLambda : () -> Unit {
    override fun invoke() {}
}
