/*
 * Second step of the custom-range flow: the start date is fixed when the object is built, and the
 * end date arrives when it is invoked.
 */
package com.fensaren.phone_report.main_report.ui.page

import com.fensaren.phone_report.main_report.model.ReportFilterTimeType
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel

/**
 * 应用自定义时间区间筛选。
 */
class CustomRangeLambda(
    private val viewModel: NewReportViewModel,
    private val start: Long,
) : (Long) -> Unit {
    override fun invoke(end: Long) {
        viewModel.applyFilter(ReportFilterTimeType.Custom, start, end)
    }
}
