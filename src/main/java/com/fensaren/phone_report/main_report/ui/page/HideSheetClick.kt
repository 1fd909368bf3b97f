/*
 * A click action that starts hiding the given bottom sheet in the given scope.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Click handler for hiding sheet.
internal class HideSheetClick(
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState
) : () -> Unit {
    override fun invoke() {
        // hide suspends, so it is launched, and invoke returns at once.
        scope.launch { state.hide() }
    }
}
