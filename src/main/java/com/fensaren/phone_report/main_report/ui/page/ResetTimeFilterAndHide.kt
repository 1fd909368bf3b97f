/*
 * A click action that sets the model's time type to Month and then starts hiding the bottom sheet.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_report.main_report.model.ReportFilterTimeType
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Switches the time filter to month and hides the sheet.
internal class ResetTimeFilterAndHide(
    private val model: NewReportViewModel,
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState
) : () -> Unit {
    override fun invoke() {
        // Only the time type is passed here, unlike the Custom case, which also passes start and
        // end dates.
        model.selectTimeType(ReportFilterTimeType.Month)
        // The hide runs in a launched coroutine, so invoke returns before the sheet finishes
        // hiding.
        scope.launch { state.hide() }
    }
}
