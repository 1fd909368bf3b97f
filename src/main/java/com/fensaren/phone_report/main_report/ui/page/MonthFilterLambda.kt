/*
 * Preset action: passes only the Month type, with no start or end, to the view model, then
 * dismisses the sheet.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_report.main_report.model.ReportFilterTimeType
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 应用“本月”筛选并隐藏 sheet。
 */
class MonthFilterLambda(
    private val viewModel: NewReportViewModel,
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState,
) : () -> Unit {
    override fun invoke() {
        viewModel.applyFilter(ReportFilterTimeType.Month)
        // The hide request is launched only after applyFilter is called, in its own coroutine.
        scope.launch { state.hide() }
    }
}
