/*
 * Opens the report screen under its ARouter path, initialising the activity-scoped report view
 * model before setting the Compose report page as content.
 */
package com.fensaren.phone_report.main_report.activity

import androidx.activity.compose.setContent
import android.os.Bundle
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity
import com.fensaren.phone_report.main_report.ui.page.NewReportPage
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
@Route(path = "/phone_report/report")
class ReportActivity : Hilt_ReportActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val reportViewModel: NewReportViewModel by viewModels()
        // The view model survives recreation, so init repeats on the same instance after each
        // configuration change.
        reportViewModel.init()
        setContent {
            NewReportPage()
        }
    }
}
