/*
 * A click action that opens a start-date picker, then an end-date picker, then sets a Custom time
 * filter on the model from the two dates, and starts hiding the sheet.
 */
package com.fensaren.phone_report.main_report.ui.page

import android.content.Context
import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_report.main_report.model.ReportFilterTimeType
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import reportfilter.FilterSheetControls

// Custom date action with selection and hide.
internal class PickCustomDateAndHide(
    private val context: Context,
    private val model: NewReportViewModel,
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState
) : () -> Unit {
    override fun invoke() {
        // The end picker opens only from the start picker's callback and receives the chosen
        // start. The max date is read again when the end picker opens.
        FilterSheetControls.showStartDatePicker(context, maxDate = model.dateFilter().datePickerMaxDate) { start ->
            FilterSheetControls.showEndDatePicker(context, start, model.dateFilter().datePickerMaxDate) { end ->
                model.selectTimeType(ReportFilterTimeType.Custom, start, end)
            }
        }
        // This runs right after the start picker is shown, so the sheet starts hiding before any
        // date is picked.
        scope.launch { state.hide() }
    }
}
