package com.fensaren.export_db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A printer the app prints to, keyed by its serial number. printer_type is "lan", "usb" or
 * "bluetooth"; printer_brand falls back to "universal" and printer_mode to "text" where callers
 * find them null. print_width 0 means the width is not set; manuallyWidth is used only when
 * isResolutionManually is true.
 */
@Entity(tableName = "printer")
data class PrinterEntity(
    @PrimaryKey
    var sn: String = "",
    var name: String? = null,
    var model: String? = null,
    var printer_type: String? = null,
    var printer_brand: String? = null,
    var printer_mode: String? = null,
    var print_width: Int? = null,
    var printerResolution: String? = null,
    var isResolutionManually: Boolean? = null,
    var manuallyWidth: Int? = null,
)
