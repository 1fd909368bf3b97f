/*
 * Hosts the Compose checkout page for one order, together with the shift dialogs. The order ID
 * comes from the router's injected field, or else from the intent extra. Loading starts only on
 * first creation, so a recreated activity keeps the view model's data. Both event flows are
 * merged: a success or finish event returns RESULT_OK and closes the screen, and a start-shift
 * event opens the start-shift dialog instead.
 */
package com.fensaren.phone_checkout.checkout.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import com.fensaren.phone_checkout.checkout.ui.page.feeV2CheckoutPage
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import com.fensaren.phone_common.manage.shift.view_model.ShiftViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import shift.ui.ShiftRecordDialog
import shift.ui.StartShiftDialog

/**
 * Checkout of one order ("order_id"); the special discount page answers request 32 with the
 * discounted dishes.
 */
@AndroidEntryPoint
@Route(path = "/phone_checkout/checkout")
class CheckoutActivity(
    @Autowired(name = "order_id")
    @JvmField
    var orderId: String? = null,
) : Hilt_CheckoutActivity() {
    val viewModel: CheckoutViewModel by viewModels()
    val shiftViewModel: ShiftViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        orderId = orderId ?: intent.getStringExtra("order_id")
        // Registered as a lifecycle observer, so the view model receives this activity's lifecycle
        // events.
        lifecycle.addObserver(viewModel)
        setContent {
            feeV2CheckoutPage()
            StartShiftDialog()
            ShiftRecordDialog()
        }
        // Skipped on recreation because the view model survives and still holds the loaded order.
        if (savedInstanceState == null) viewModel.initData(orderId.orEmpty())
        lifecycleScope.launch {
            merge(viewModel.eventFlow, viewModel.getCheckoutFinishEventFlow()).collect {
                // Null events, and events with any other name, are ignored.
                when (it?.event) {
                    "checkout_success", "checkout_finish" -> {
                        setResult(RESULT_OK)
                        finish()
                    }
                    "checkout_start_shift" -> shiftViewModel.setShowStartShiftDialog(true)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 32 && resultCode == RESULT_OK) {
            // Returns without change when the result has no dish_list extra; a null parse becomes
            // an empty list.
            val dishes: List<CheckoutSplitDishesModel>? = GsonUtils.fromJson(
                data?.getStringExtra("dish_list") ?: return, GsonUtils.getListType(CheckoutSplitDishesModel::class.java))
            viewModel.setSplitDishes(dishes.orEmpty())
        }
    }
}
