/*
 * Starts the custom-range flow: this picker feeds DatePickerLambda, which feeds CustomRangeLambda.
 * One tap therefore leads to two dialogs and a single applyFilter call.
 */
package com.fensaren.phone_report.main_report.ui.page

import android.content.Context
import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import reportfilter.FilterSheetControls

/**
 * 打开自定义区间起始日期选择器并收起 sheet。
 */
class DatePickerOpenLambda(
    private val context: Context,
    private val viewModel: NewReportViewModel,
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState,
) : () -> Unit {
    override fun invoke() {
        // The start picker has an upper bound only, with no lower bound.
        FilterSheetControls.showDatePicker(
            context = context,
            boundMax = viewModel.cycleTime.todayDateByCycleTime.timeInMillis,
            onChosen = DatePickerLambda(context, viewModel),
        )
        // The sheet closes as soon as the picker is requested, before any date is chosen.
        scope.launch { state.hide() }
    }
}
