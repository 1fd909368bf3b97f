/*
 * A no-argument callback that passes -1 to the view model's selectCycle, then hides the bottom
 * sheet.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ClearOptionAndHideSheet(
    private val reportModel: NewReportViewModel,
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState
) : Function0<Unit> {
    override fun invoke() {
        reportModel.selectCycle(-1)
        // hide() suspends, so it is launched here, and invoke returns before hiding finishes.
        scope.launch { state.hide() }
    }
}
