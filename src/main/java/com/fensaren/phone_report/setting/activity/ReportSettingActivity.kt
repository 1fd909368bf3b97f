/*
 * A Hilt activity reachable by router path that only renders the Compose report settings page,
 * holding no state and loading nothing itself.
 */
package com.fensaren.phone_report.setting.activity

import androidx.activity.compose.setContent
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import dagger.hilt.android.AndroidEntryPoint
import app.report.ui.ReportSettingPage

@Route(path = "/phone_report/report_setting")
@AndroidEntryPoint
class ReportSettingActivity : Hilt_ReportSettingActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            ReportSettingPage()
        }
    }
}
