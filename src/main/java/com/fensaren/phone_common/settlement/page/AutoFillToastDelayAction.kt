package com.fensaren.phone_common.settlement.page

import kotlinx.coroutines.delay

// Runs the action once the toast has been shown for two seconds.
private suspend fun AutoFillToastDelayAction(action: () -> Unit) {
    // If the calling coroutine is cancelled during the wait, action never runs.
    delay(2000L)
    action()
}
