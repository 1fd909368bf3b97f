package com.fensaren.data.printer.print.bluetooth.model

/**
 * PrintReceiptEnableModel
 *
 * This data class represents a print receipt model.
 * It contains the name and the is_open status.
 */
data class PrintReceiptEnableModel(
    var name: String = "",
    var is_open: Boolean = false
)
