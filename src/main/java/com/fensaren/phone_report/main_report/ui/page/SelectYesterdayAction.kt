/*
 * Applies the yesterday time filter through the view model and then hides the sheet, as a
 * no-argument callback.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_report.main_report.model.ReportFilterTimeType
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SelectYesterdayAction(
    private val model: NewReportViewModel,
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState,
) : Function0<Unit> {
    override fun invoke() {
        model.selectTimeType(ReportFilterTimeType.Yesterday)
        // The view model call above finishes before this coroutine starts hiding the sheet.
        scope.launch { state.hide() }
    }
}
