package com.fensaren.data.printer.model

import com.google.gson.annotations.SerializedName

/**
 * 印表機配置（含自動列印設定、印表機清單）
 * printer_list 可能為 null，預設為 emptyList
 */
data class LocalPrinterInfoModel(
    @SerializedName("auto_print_setting_origin_data")
    val autoPrintSettingOriginData: String = "",
    @SerializedName("printer_list")
    val printerList: List<PrinterListModel>? = emptyList(),
)
