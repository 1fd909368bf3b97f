/*
 * A click action that passes -1 to the model's selectOption and then starts hiding the bottom
 * sheet.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Clears the selection and hides the sheet.
internal class ClearFilterAndHide(
    private val model: NewReportViewModel,
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState
) : () -> Unit {
    override fun invoke() {
        // The model is updated synchronously, before the hide starts.
        model.selectOption(-1)
        // hide suspends, so it runs in a new coroutine and invoke returns without waiting for it.
        scope.launch { state.hide() }
    }
}
