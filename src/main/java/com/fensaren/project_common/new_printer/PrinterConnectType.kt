/*
 * Ways a printer can be reached: Bluetooth, local network or USB.
 */
package com.fensaren.project_common.new_printer

enum class PrinterConnectType { bluetooth, lan, usb }
