/*
 * A no-argument callback that calls setSelection(-1) on the view model, then hides the bottom
 * sheet.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ClearSelectionAndHideSheet(
    private val reportModel: NewReportViewModel,
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState
) : Function0<Unit> {
    override fun invoke() {
        // The view-model update runs synchronously, before the hide is even launched.
        reportModel.setSelection(-1)
        scope.launch { state.hide() }
    }
}
