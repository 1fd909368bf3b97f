/*
 * Hosts the report print screen: it passes the routed shop and time arguments to the print view
 * model, then shows the Compose print page.
 */
package com.fensaren.phone_report.report_print.activity

import androidx.activity.compose.setContent
import android.os.Bundle
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity
import com.fensaren.phone_report.report_print.view_model.NewReportPrintViewModel
import dagger.hilt.android.AndroidEntryPoint
import reportpage.ReportPrintPage

/**
 * The four fields are set by the router; any it leaves unset stay as empty strings or zero.
 */
@Route(path = "/phone_report/new_report_print")
@AndroidEntryPoint
class NewReportPrintActivity(

    @Autowired(name = "shop_id")
    @JvmField
    var shopId: String = "",

    @Autowired(name = "shop_name")
    @JvmField
    var shopName: String = "",

    @Autowired(name = "start_time")
    @JvmField
    var startTime: Long = 0,

    @Autowired(name = "end_time")
    @JvmField
    var endTime: Long = 0
) : Hilt_NewReportPrintActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view model is scoped to this activity and survives configuration changes, so
        // initialize runs again on each recreation.
        val viewModel by viewModels<NewReportPrintViewModel>()
        viewModel.initialize(
            shopId = shopId,
            shopName = shopName,
            startTime = startTime,
            endTime = endTime
        )

        // Content is set after initialize, so the page first composes once the view model holds
        // its arguments.
        setContent(content = { ReportPrintPage() })
    }
}
