/*
 * Like DismissSheetAction, a no-argument callback that launches the suspending hide() so
 * non-suspending callers can dismiss the sheet.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DismissSheetLaunchAction(
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState
) : Function0<Unit> {
    override fun invoke() {
        scope.launch { state.hide() }
    }
}
