package com.fensaren.phone_printer.bluetooth_printer.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel

/** The tab of the local printer screen: 0 my printers, 1 auto print. */
class BluetoothPrinterViewModel : ViewModel() {
    val indexSelState = mutableStateOf(0)

    fun selectTab(index: Int) {
        indexSelState.value = index
    }
}
