/*
 * Waits two seconds, then runs the given callback once.
 */
package com.fensaren.phone_checkout.checkout.ui.page

import kotlinx.coroutines.delay

class DelayedToastSuspend(private val onToast: () -> Unit) {
    suspend operator fun invoke() {
        delay(2000)
        onToast()
    }
}
