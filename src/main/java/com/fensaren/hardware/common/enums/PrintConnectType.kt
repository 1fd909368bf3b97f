/*
 * Printer link types; IminPrinter sends LAN to the SDK as USB.
 */
package com.fensaren.hardware.common.enums

enum class PrintConnectType { USB, BLUETOOTH, LAN }
