/*
 * Suspends for 300 ms and then asks the requester to bring its item into view. If the calling
 * coroutine is cancelled during the wait, the scroll is skipped.
 */
package com.fensaren.phone_checkout.checkout.ui.view

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.relocation.BringIntoViewRequester
import kotlinx.coroutines.delay

@OptIn(ExperimentalFoundationApi::class)
suspend fun BringIntoViewRequester.scrollIntoViewSuspend() {
    delay(300)
    bringIntoView()
}
