/*
 * Six printer information kinds, from FirmVersion through Battery.
 */
package com.fensaren.project_common.new_printer.brother

enum class PrinterInfoType {
    FirmVersion,
    Serial,
    Status,
    SystemReport,
    MediaVersion,
    Battery
}
