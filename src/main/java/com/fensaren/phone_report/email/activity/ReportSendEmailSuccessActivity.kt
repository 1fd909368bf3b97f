/*
 * Shows a routed screen whose only work is to set sendSuccessLayout as its Compose content. Hilt
 * supplies the generated base class.
 */
package com.fensaren.phone_report.email.activity

import androidx.activity.compose.setContent
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
@Route(path = "/phone_report/report_send_email_success")
class ReportSendEmailSuccessActivity : Hilt_ReportSendEmailSuccessActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No arguments or events are read here; the layout alone decides what appears.
        setContent { sendSuccessLayout() }
    }
}
