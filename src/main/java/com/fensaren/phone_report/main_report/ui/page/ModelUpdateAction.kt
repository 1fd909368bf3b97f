/*
 * No-argument callback that forwards each call straight to the view model's update method.
 */
package com.fensaren.phone_report.main_report.ui.page

import com.fensaren.phone_report.main_report.view_model.NewReportViewModel

internal class ModelUpdateAction(private val viewModel: NewReportViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.update()
    }
}
