/*
 * Hides the sheet; callers must run it inside a coroutine.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.material.ModalBottomSheetState

internal suspend fun hideSheetFinalCoroutine(state: ModalBottomSheetState) {
    state.hide()
}
