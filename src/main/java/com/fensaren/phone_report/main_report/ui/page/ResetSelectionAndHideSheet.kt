/*
 * A no-argument callback that calls selectIndex(-1) on the view model, then hides the bottom
 * sheet.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ResetSelectionAndHideSheet(
    private val reportModel: NewReportViewModel,
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState
) : Function0<Unit> {
    override fun invoke() {
        reportModel.selectIndex(-1)
        // The hide is launched, not awaited, so invoke returns while the sheet is still hiding.
        scope.launch { state.hide() }
    }
}
