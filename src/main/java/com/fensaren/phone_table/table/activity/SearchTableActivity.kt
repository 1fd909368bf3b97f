/*
 * Hosts the Compose search table page. The order id, table number and table id fields carry
 * ARouter autowired extras and are pushed into the Hilt-provided view model before initData runs.
 * The view model's event flow is then handed to EventFlowCollector, which closes this activity on
 * success.
 */
package com.fensaren.phone_table.table.activity

import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity
import androidx.activity.compose.setContent
import com.fensaren.phone_table.table.ui.page.SearchTablePage
import com.fensaren.phone_table.table.view_model.SearchTableViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
@Route(path = "/phone_table/search_table")
class SearchTableActivity(
    @JvmField
    @Autowired(name = "order_id")
    var orderId: String? = "",

    @JvmField
    @Autowired(name = "table_number")
    var tableNumber: String? = "",

    @JvmField
    @Autowired(name = "table_id")
    var tableId: String? = ""
) : Hilt_SearchTableActivity() {
    val viewModel: SearchTableViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.apply {
            // A null extra becomes an empty string, so the view model only gets non-null values,
            // and all three are set before initData runs.
            updateOrderId(orderId ?: "")
            updateTableNumber(tableNumber ?: "")
            updateTableId(tableId ?: "")
            initData()
        }
        setContent {
            SearchTablePage()
        }
        collectEvent()
    }

    fun collectEvent() {
        // Collection pauses while the lifecycle is below CREATED and is cancelled when the
        // lifecycle scope ends.
        lifecycleScope.launchWhenCreated {
            viewModel.eventFlow.collect(EventFlowCollector(this@SearchTableActivity))
        }
    }

}
