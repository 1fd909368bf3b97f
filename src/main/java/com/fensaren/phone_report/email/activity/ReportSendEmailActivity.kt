/*
 * Opens a routed screen that receives shop, role, staff, supplier and time-range arguments by name
 * and hands them to ReportSendEmailViewModel. It then shows the Compose email layout and listens
 * to the view model's event stream for the rest of the activity's life. The activity holds no
 * state of its own beyond these argument fields.
 */
package com.fensaren.phone_report.email.activity

import androidx.activity.compose.setContent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity
import com.fensaren.phone_report.email.view_model.ReportSendEmailViewModel
import dagger.hilt.android.AndroidEntryPoint
import events.EmailSendEvents

/**
 * Hilt generates the Hilt_ReportSendEmailActivity base class this class extends. The route path is
 * the string other screens use to open this one.
 */
@AndroidEntryPoint
@Route(path = "/phone_report/report_send_email")
class ReportSendEmailActivity(
    @JvmField
    @field:Autowired(name = "shop_ids")
    var shopIds: java.util.ArrayList<String>? = null,
    @JvmField
    @field:Autowired(name = "role_ids")
    var roleIds: java.util.ArrayList<String>? = null,
    @JvmField
    @field:Autowired(name = "staff_ids")
    var staffIds: java.util.ArrayList<String>? = null,
    @JvmField
    @field:Autowired(name = "shop_id")
    var shopId: String = "",
    @JvmField
    @field:Autowired(name = "supplier_id")
    var supplierId: String = "",
    @JvmField
    @field:Autowired(name = "start_time")
    var startTime: Long = 0,
    @JvmField
    @field:Autowired(name = "end_time")
    var endTime: Long = 0,
) : Hilt_ReportSendEmailActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The viewModels delegate scopes the view model to this activity, so it outlives
        // configuration changes. It is created on first access in the next line.
        val viewModel by viewModels<ReportSendEmailViewModel>()
        // Passes the arguments as they stand. The lists may still be null, and the ids and times
        // keep their empty or zero defaults when a caller leaves them out.
        viewModel.initPage(this, shopIds,roleIds,staffIds,shopId,supplierId,startTime,endTime)
        setContent { reportEmailLayout() }

        // Close the page once the email settings are saved, show toasts otherwise
        lifecycleScope.launchWhenCreated {
            // Null events are skipped. Events with names other than the two below are ignored.
            viewModel.getEvents().collect { value ->
                value?.let {
                    when (it.event) {
                        "save_success" -> {
                            EmailSendEvents.onSendSuccess()
                            finish()
                        }

                        "toast" -> {
                            ToastUtils.showLong(it.data)
                        }
                    }
                }
            }
        }
    }


}
