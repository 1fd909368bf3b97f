/*
 * Describes one printer by serial number and connection type, with universal brand and command
 * defaults; shop, retry and mode stay mutable.
 */
package com.fensaren.project_common.new_printer.model

import com.fensaren.project_common.new_printer.PrinterConnectType

data class PrinterInfoModel(
    val sn: String,
    val connectType: PrinterConnectType,
    val brandName: String = "universal",
    val printerCommandType: String = "universal_receipt",
    var shopId: String = "",
    var isRetry:Boolean = true,
    var printerMode:String = ""//小票/标签打印
)
