/*
 * Reads the saved order-receipt counts and two order-source switches from the intent, passes them
 * to the view model and shows the setting page. On save it returns the view model's result intent
 * with RESULT_OK and finishes.
 */
package com.fensaren.phone_printer.printer_receipt.order_receipt.activity

import android.app.Activity
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_printer.bluetooth_printer.printer.model.OrderReceiptModel
import com.fensaren.phone_printer.printer_receipt.order_receipt.view_model.OrderReceiptViewModel
import com.fensaren.phone_printer.printer_receipt.ui.page.OrderReceiptPage
import dagger.hilt.android.AndroidEntryPoint

/** Order-receipt setting of a printer; the setting goes back to the printer page (request 259) on save. */
@AndroidEntryPoint
@Route(path = "/phone_printer/order_receipt")
class OrderReceiptActivity : Hilt_OrderReceiptActivity() {
    private val viewModel by viewModels<OrderReceiptViewModel>()

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing "order_receipt_list" extra, or one that is not a List, arrives as null, which
        // init treats as no saved counts. Both switches are true when their extras are absent.
        viewModel.init(
            intent.getSerializableExtra("order_receipt_list") as? List<OrderReceiptModel>,
            intent.getBooleanExtra("is_print_other_device_order", true),
            intent.getBooleanExtra("is_print_not_merchant_place_order", true),
        )
        setContent {
            OrderReceiptPage(onSave = {
                setResult(Activity.RESULT_OK, viewModel.result())
                finish()
            })
        }
    }
}
