/*
 * Lets a no-argument callback stand where a String callback is expected, dropping the message.
 */
package com.fensaren.phone_common.printer.view_model

class PrintOrderCallbackAdapter(private val callback: () -> Unit) : (String) -> Unit {
    override fun invoke(message: String) {
        callback()
    }
}
