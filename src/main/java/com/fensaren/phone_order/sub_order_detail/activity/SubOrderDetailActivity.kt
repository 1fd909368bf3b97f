/*
 * Hosts the sub-order detail Compose page, and its fields carry the Autowired route parameters for
 * the sub-order id and the parent order status. onCreate passes both to the view model before
 * setting the content, then collects the view model's event flow with EventCollector for as long
 * as the lifecycle scope lives. A successful result for request code 262 sends the returned SPU
 * ids to the view model to print.
 */
package com.fensaren.phone_order.sub_order_detail.activity

import android.app.Activity
import androidx.activity.compose.setContent
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_order.sub_order_detail.view_model.SubOrderDetailViewModel
import kotlinx.coroutines.launch
import suborderdetail.SubOrderDetailPage

@Route(path = "/phone_order/sub/detail")
class SubOrderDetailActivity(
    @Autowired(name = "sub_order_id")
    @JvmField
    var subOrderId: String = "",

    @Autowired(name = "parent_order_status")
    @JvmField
    var parentOrderStatus: String = ""
) : Hilt_SubOrderDetailActivity() {

    private val viewModel: SubOrderDetailViewModel by viewModels()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            requestCode == 262 && resultCode == Activity.RESULT_OK -> {
                // A missing extra gives an empty list, so printSpus still runs.
                val selectSpuIdList = data?.getStringArrayListExtra("select_sup_ids") ?: listOf<String>()
                viewModel.printSpus(selectSpuIdList)
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.initPage(subOrderId, parentOrderStatus)
        setContent {
            SubOrderDetailPage()
        }
        lifecycleScope.launch {
            viewModel.eventFlow.collect(EventCollector(this@SubOrderDetailActivity))
        }
    }
}
