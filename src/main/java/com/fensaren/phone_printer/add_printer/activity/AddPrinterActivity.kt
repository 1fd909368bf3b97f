/*
 * Hosts the add-printer screen. It hands the routed printer id to the view model, draws the
 * Compose page and then listens to the view model's event flow. Results from screens opened with
 * request codes 259 and 260 are read from their Intent extras and passed to the view model's
 * order-receipt or kitchen-receipt handler.
 */
package com.fensaren.phone_printer.add_printer.activity

import printer.addpage.AddPrinterPage
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel
import com.fensaren.phone_printer.bluetooth_printer.printer.model.KitchenReceiptModel
import com.fensaren.phone_printer.bluetooth_printer.printer.model.OrderReceiptModel

/**
 * Add printer activity.
 */
@Route(path = "/phone_printer/add")
class AddPrinterActivity(
    @JvmField
    @Autowired(name = "printer_id")
    var printerId: Int? = -1
) : Hilt_AddPrinterActivity() {

    val viewModel: AddPrinterViewModel by viewModels()

    /**
     * Collect event.
     *
     */
    fun collectEvent() {
        // Collection starts once the lifecycle reaches CREATED, and it is cancelled along with the
        // lifecycle scope when the activity is destroyed.
        lifecycleScope.launchWhenCreated {
            viewModel.eventFlow.collect(EventCollector(activity = this@AddPrinterActivity))
        }
    }

    /**
     * Needed for the cast of the serialized order receipt list, because its element type cannot be
     * checked at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with any other code, such as a cancelled screen, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                259 -> {
                    val orderReceiptList =
                        data?.getSerializableExtra("order_receipt_list") as ArrayList<OrderReceiptModel>
                    val isPrintOtherDeviceOrder =
                        data.getBooleanExtra("is_print_other_device_order", true)
                    val isPrintNotMerchantPlaceOrder =
                        data.getBooleanExtra("is_print_not_merchant_place_order", true)
                    viewModel.handleOrderReceipts(
                        orderReceiptList,
                        isPrintOtherDeviceOrder,
                        isPrintNotMerchantPlaceOrder
                    )
                }
                260 -> {
                    val kitchenReceiptModel =
                        data?.getSerializableExtra("result") as KitchenReceiptModel
                    viewModel.handleKitchenReceipt(kitchenReceiptModel)
                }
                else -> Unit
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the page is composed and before events are collected. The value stays -1
        // unless routing fills the field.
        viewModel.setPrinterId(printerId = printerId)
        setContent {
            AddPrinterPage()
        }
        collectEvent()
    }
}
