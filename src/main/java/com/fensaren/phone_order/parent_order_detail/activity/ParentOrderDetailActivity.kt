/*
 * Hosts the parent order detail screen. onCreate draws the order page and the two shift dialogs,
 * starts loading the order and shift data, then listens to the order view model's two event flows.
 * Shift events open the start-shift dialog through the shift view model. Order events refresh the
 * order, close the screen or show a toast. Results from screens launched for a result come back
 * through onActivityResult, which either reloads the order or prints kitchen items for the
 * returned ids.
 */
package com.fensaren.phone_order.parent_order_detail.activity

import android.content.Intent
import androidx.activity.compose.setContent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity
import com.fensaren.phone_common.manage.shift.view_model.ShiftViewModel
import com.fensaren.phone_order.R
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import parentorderdetail.page.ParentOrderDetailPage
import shift.ui.ShiftRecordDialog
import shift.ui.StartShiftDialog

@AndroidEntryPoint
@Route(path = "/phone_order/parent/detail")
class ParentOrderDetailActivity(
    @Autowired(name = "order_id")
    @JvmField
    var orderId: String = "",

    @Autowired(name = "back_main")
    @JvmField
    var backMain: Boolean = false,

    @Autowired(name = "order_paid")
    @JvmField
    var orderPaid: Boolean = false
) : Hilt_ParentOrderDetailActivity() {

    /**
     * Both view models are created lazily on first access and, being activity-scoped, survive
     * configuration changes.
     */
    val parentOrderViewModel by viewModels<ParentOrderDetailViewModel>()
    val shiftViewModel by viewModels<ShiftViewModel>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            ParentOrderDetailPage(backMain, orderPaid)
            StartShiftDialog()
            ShiftRecordDialog()
        }
        // Loading is started on every onCreate, including after a configuration change, because it
        // is not guarded by savedInstanceState.
        parentOrderViewModel.initPage(orderId)
        shiftViewModel.loadShiftInfo()


        // Each flow gets its own coroutine because collect suspends while the flow is active, so a
        // second collect in the same launch would not start until the first flow ends. Both are
        // cancelled with lifecycleScope when the activity is destroyed.
        lifecycleScope.launch {
            parentOrderViewModel.shiftEvent.collect{

                // A null event or any other event name is ignored.
                if (it?.event == "order_start_shift"){
                    shiftViewModel.setShowStartShiftDialog(true)
                }
            }
        }
        lifecycleScope.launch {
            parentOrderViewModel.orderEvents.collect {
                // Null or unmatched event names fall through with no action.
                when(it?.event){
                    "order_urge_success" ->{
                        //重新查询订单
                        parentOrderViewModel.refreshParentOrderDetail()
                    }
                    "order_cancel_success" ->{
                        // A successful cancellation closes the screen without setting a result.
                        finish()
                    }
                    "order_cancel_failed" ->{
                        Toast.makeText(this@ParentOrderDetailActivity ,"",Toast.LENGTH_SHORT).show()
                    }
                    "event_change_schedule_query_failed" ->{
                        Toast.makeText(this@ParentOrderDetailActivity ,getString(R.string.common_network_error_tips),Toast.LENGTH_SHORT).show()
                    }
                    "event_order_refund_success" ->{
                        Toast.makeText(this@ParentOrderDetailActivity ,getString(R.string.pax_refund_success),Toast.LENGTH_SHORT).show()
                    }
                    "order_refund_failed" ->{
                        Toast.makeText(this@ParentOrderDetailActivity ,getString(R.string.pax_refund_fail),Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // Only an OK result for request 2 triggers a reload; other result codes are ignored.
            requestCode == 2 && resultCode == RESULT_OK -> {
                parentOrderViewModel.refreshParentOrderDetail()
            }
            requestCode == 262 && resultCode == RESULT_OK -> {
                // If the intent or the extra is missing, the list is empty, and printParentKitchen
                // is still called with no ids.
                val spuIds = data?.getStringArrayListExtra("select_sup_ids")?: emptyList()
                parentOrderViewModel.printParentKitchen(spuIds)
            }
        }
    }

}
