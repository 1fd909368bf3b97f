package com.fensaren.export_db.entity

import androidx.compose.runtime.mutableStateOf
import androidx.room.ColumnInfo
import androidx.room.Ignore
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.fensaren.project_common.new_printer.PrinterStatus

/**
 * A row of the printer table. sn is the printer's address (IP, Bluetooth address or device sn);
 * print_width 0 means 58 mm paper, any other value 80 mm.
 */
@Entity(tableName = "printer")
data class PrinterEntity(
    @PrimaryKey(autoGenerate = true)
    var id: Int? = null,
    var sn: String = "",
    var name: String = "",
    var device_name: String = "",
    var shop_id: String = "",
    @ColumnInfo(defaultValue = "bluetooth")
    var printer_type: String = "bluetooth",
    @ColumnInfo(defaultValue = "universal")
    var printer_brand: String = "universal",
    @ColumnInfo(defaultValue = "text")
    var printer_mode: String = "text",
    var print_setting: PrinterSetting = PrinterSetting(),
    @ColumnInfo(defaultValue = "0")
    var print_width: Int = 0,
    var create_at: Long = 0,
    var update_at: Long = 0,
    @ColumnInfo(defaultValue = "1")
    var isRetry: Boolean? = true,
    @ColumnInfo(defaultValue = "universal_receipt")
    var printer_command_type: String = "universal_receipt",
    var printerResolution: String? = null,
    @ColumnInfo(defaultValue = "384")
    var manuallyWidth: Int? = 384,
    @ColumnInfo(defaultValue = "0")
    var isResolutionManually: Boolean? = false,
    @ColumnInfo(defaultValue = "0")
    var isPrintQrCode: Boolean? = false,
) {
    @Ignore
    @Transient
    val printerStatus = mutableStateOf(PrinterStatus.disconnected)
}

/**
 * Characters per line: 32 on 58 mm paper, 48 on 80 mm.
 */
fun PrinterEntity.getMaxPaperWidth(brand: String): Int = if (print_width == 0) 32 else 48
