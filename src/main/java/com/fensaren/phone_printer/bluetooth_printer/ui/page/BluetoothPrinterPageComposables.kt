/*
 * Supplies stored composable lambdas for the Bluetooth printer pager, including an empty
 * placeholder.
 */
package com.fensaren.phone_printer.bluetooth_printer.ui.page

import androidx.compose.runtime.Composable
import com.google.accompanist.pager.PagerScope

object BluetoothPrinterPageComposables {
    val placeholderContent: @Composable () -> Unit = {}

    /**
     * 页面内容
     */
    val pagerContent: @Composable PagerScope.(Int) -> Unit = {
        when (it) {
            // Index 0 shows the printer list and 1 shows auto-print; any other index renders
            // nothing.
            0 -> BluetoothPrinterListPage()
            1 -> BluetoothPrinterAutoPrintPage()
        }
    }
}
