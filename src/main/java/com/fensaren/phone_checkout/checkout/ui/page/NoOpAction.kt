/*
 * Shared callback that does nothing, for handlers that must take no action.
 */
package com.fensaren.phone_checkout.checkout.ui.page

object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
