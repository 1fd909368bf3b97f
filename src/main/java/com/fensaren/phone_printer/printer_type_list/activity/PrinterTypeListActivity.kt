/*
 * Screen reachable through its router path that starts the view model's page setup once on
 * creation, shows the Compose printer type list, and recounts Bluetooth printers on each resume.
 */
package com.fensaren.phone_printer.printer_type_list.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_printer.printer_type_list.view_model.PrinterTypeListViewModel
import page.PrinterTypeListPage

@Route(path = "/phone_printer/printer_type_list")
class PrinterTypeListActivity : Hilt_PrinterTypeListActivity() {
    private val viewModel by viewModels<PrinterTypeListViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.initPage()

        setContent {
            PrinterTypeListPage()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, so the first call may still use an empty shop id
        // before initPage fills it.
        viewModel.loadBluetoothPrinterQuantity()
    }

}
