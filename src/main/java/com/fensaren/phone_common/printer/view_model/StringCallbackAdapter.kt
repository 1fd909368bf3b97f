/*
 * Lets a no-argument callback stand where a String callback is expected, ignoring the string.
 */
package com.fensaren.phone_common.printer.view_model

class StringCallbackAdapter(private val callback: () -> Unit) : (String) -> Unit {
    override fun invoke(message: String) {
        callback()
    }
}
