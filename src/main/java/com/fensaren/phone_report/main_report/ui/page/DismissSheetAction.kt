/*
 * A no-argument callback that only hides the bottom sheet, by launching the suspending hide() in
 * the given scope.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DismissSheetAction(
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState
) : Function0<Unit> {
    override fun invoke() {
        scope.launch { state.hide() }
    }
}
