/*
 * Middle step of the custom-range flow: once a start date is chosen, it opens a second picker
 * limited to dates from that start up to the cycle's current date. The result goes to
 * CustomRangeLambda.
 */
package com.fensaren.phone_report.main_report.ui.page

import android.content.Context
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel
import reportfilter.FilterSheetControls

/**
 * 选定起始日期后，打开以其为下限的结束日期选择器。
 */
class DatePickerLambda(
    private val context: Context,
    private val viewModel: NewReportViewModel,
) : (Long) -> Unit {
    override fun invoke(start: Long) {
        FilterSheetControls.showDatePicker(
            context = context,
            boundMin = start,
            boundMax = viewModel.cycleTime.todayDateByCycleTime.timeInMillis,
            onChosen = CustomRangeLambda(viewModel, start),
        )
    }
}
