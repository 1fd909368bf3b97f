/*
 * Wraps nullable local printer info, read by Gson from the key local_printer_info.
 */
package com.fensaren.data.printer.model

import com.google.gson.annotations.SerializedName

data class LocalPrinterModel(
    @SerializedName("local_printer_info")
    val localPrinterInfo: LocalPrinterInfoModel? = LocalPrinterInfoModel(),
)
