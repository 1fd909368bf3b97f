package com.fensaren.phone_printer.bluetooth_printer.printer.model

import androidx.compose.runtime.MutableState

/**
 * 打印机状态数据
 */
data class PrinterStateModel(
    val sn: String,
    var connectSuccess: MutableState<Boolean>,
    var isConnecting: MutableState<Boolean>
)
