/*
 * Printer fields to upload; every property is a required non-null String.
 */
package com.fensaren.data.printer.model

data class UploadPrinterModel(
    val name: String,
    val setting_config: String,
    val connection_display_name: String,
    val connection_serial_number: String,
    val status: String,
)
