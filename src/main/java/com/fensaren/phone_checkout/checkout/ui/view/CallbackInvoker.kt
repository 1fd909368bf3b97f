/*
 * Wraps a callback in a named function object whose invoke runs it.
 */
package com.fensaren.phone_checkout.checkout.ui.view

class CallbackInvoker(
    private val callback: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        callback()
    }
}
