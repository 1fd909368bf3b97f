/*
 * Waits 300 milliseconds in the caller's coroutine, then asks the requester to scroll its target
 * into view.
 */
package app.checkout.temporarycharge

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.relocation.BringIntoViewRequester
import kotlinx.coroutines.delay

@OptIn(ExperimentalFoundationApi::class)
suspend fun bringIntoViewDelayed(request: BringIntoViewRequester) {
    delay(300L)
    request.bringIntoView()
}
