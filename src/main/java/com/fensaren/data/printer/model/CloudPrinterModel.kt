/*
 * A printer list and its total count, both nullable, defaulting to empty and zero.
 */
package com.fensaren.data.printer.model

data class CloudPrinterModel(
	val printers: List<PrinterModel>? = listOf(),
	val total: Int? = 0
)
