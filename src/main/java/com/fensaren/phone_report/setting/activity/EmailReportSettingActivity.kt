/*
 * Shows the email push settings page under a router path, and loads settings through the view
 * model once per screen rather than once per configuration change.
 */
package com.fensaren.phone_report.setting.activity

import androidx.activity.compose.setContent
import android.os.Bundle
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_report.setting.view_model.EmailReportSettingViewModel
import dagger.hilt.android.AndroidEntryPoint
import screens.EmailReportPage

/// 邮件推送配置
@Route(path = "/phone_report/email_report_setting")
@AndroidEntryPoint
class EmailReportSettingActivity : Hilt_EmailReportSettingActivity() {

    private val viewModel: EmailReportSettingViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        if (lastCustomNonConfigurationInstance == null) {
            viewModel.initPage()
        }
        setContent {
            EmailReportPage()
        }
    }

    @Suppress("OVERRIDE_DEPRECATION", "DEPRECATION")
    override fun onRetainCustomNonConfigurationInstance(): Any? = true
}
