/*
 * Dismisses the given bottom sheet whenever this no-argument callback is invoked.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class HideSheetCloseAction(
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState,
) : Function0<Unit> {
    override fun invoke() {
        // invoke returns at once; the hide animation continues in the launched coroutine.
        scope.launch { state.hide() }
    }
}
