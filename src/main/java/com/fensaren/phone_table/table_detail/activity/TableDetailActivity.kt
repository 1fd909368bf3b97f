/*
 * The detail screen of one table's order. It takes an order id or a list of ids, from ARouter
 * injection or straight from the intent, passes them to TableDetailViewModel.initData and shows
 * TableNotCancelContent. The view model asks for navigation and toasts by putting a named event in
 * eventFlow. The activity collects that flow, handles each event, then clears it. The transfer and
 * move-table screens are launched for a result, and RESULT_OK reloads the table detail.
 */
package com.fensaren.phone_table.table_detail.activity

import android.app.Activity
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.phone_table.R
import com.fensaren.phone_table.table.activity.SearchTableActivity
import com.fensaren.phone_table.table_detail.ui.view.TableNotCancelContent
import com.fensaren.phone_table.table_detail.view_model.TableDetailViewModel
import com.fensaren.phone_table.transfer.activity.OrderTransferActivity
import dagger.hilt.android.AndroidEntryPoint

/** The order of one table: its sub-orders and the actions on them (cancel, print, diners, checkout, transfer). */
@Route(path = "/phone_table/table_detail")
@AndroidEntryPoint
class TableDetailActivity(
    @Autowired(name = "order_id")
    @JvmField
    var orderId: String? = null,

    @Autowired(name = "order_id_list")
    @JvmField
    var orderIdList: ArrayList<String>? = null,
) : Hilt_TableDetailActivity() {
    val viewModel: TableDetailViewModel by viewModels()

    /**
     * Launchers are registered as properties so registration happens before the activity starts,
     * which registerForActivityResult requires. Any result other than RESULT_OK leaves the detail
     * as it is.
     */
    private val transferLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) viewModel.refreshTableDetail()
    }

    private val moveTableLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            // Set before the reload so the page can show the move as done.
            viewModel.moveTableSuccessState.value = true
            viewModel.refreshTableDetail()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the intent extra when the field is still null, as when the screen is opened with a
        // plain Intent instead of through ARouter.
        orderId = orderId ?: intent.getStringExtra("order_id")
        orderIdList = orderIdList ?: intent.getStringArrayListExtra("order_id_list")
        setContent {
            TableNotCancelContent(back = { finish() })
        }
        // Runs on every onCreate, including after recreation, after the content is set.
        viewModel.initData(orderId, orderIdList)
        lifecycleScope.launchWhenCreated {
            viewModel.eventFlow.collect { event ->
                when (event?.event) {
                    "table_detail_page_to_transfer_page" -> {
                        // The detail is read when the event arrives; a null detail sends null
                        // extras.
                        val detail = viewModel.tableDetailState.value
                        transferLauncher.launch(
                            android.content.Intent(this@TableDetailActivity, OrderTransferActivity::class.java)
                                .putExtra("params_order_id", detail?.id)
                                .putExtra("params_user_id", detail?.employee?.user_id)
                        )
                    }
                    "table_detail_page_to_move_table" -> {
                        val detail = viewModel.tableDetailState.value
                        // The extra keys order_id, table_number and table_id are the ones
                        // SearchTableActivity's ARouter injector reads.
                        moveTableLauncher.launch(
                            android.content.Intent(this@TableDetailActivity, SearchTableActivity::class.java)
                                .putExtra("order_id", detail?.id)
                                .putExtra("table_number", detail?.table?.table_num)
                                .putExtra("table_id", detail?.table?.table_id)
                        )
                    }
                    "cancel_order_success" -> finish()
                    "cancel_order_fail" -> ToastUtils.showLong(R.string.common_fail)
                    "urge_success" -> ToastUtils.showLong(R.string.common_success)
                }
                // The value is cleared after every event, handled or not; a null event matches no
                // branch, so clearing does not trigger any action.
                viewModel.eventFlow.value = null
            }
        }
    }
}
