/*
 * Pairs a printer's serial number with the name shown for it.
 */
package com.fensaren.project_common.new_printer.model

data class PrinterInfoPair(
    val sn: String,
    val name: String
)
