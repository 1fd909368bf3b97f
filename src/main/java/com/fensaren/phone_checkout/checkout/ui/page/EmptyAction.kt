/*
 * A shared callback that does nothing, for places that need a no-op action.
 */
package com.fensaren.phone_checkout.checkout.ui.page

object EmptyAction : () -> Unit {
    override fun invoke() { /* no-op */ }
}
