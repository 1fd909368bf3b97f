/*
 * Kinds of PDF print input, stored by name in PdfPrintData.
 */
package com.fensaren.project_common.new_printer.brother

enum class PDFPrintType {
    File,
    Files,
    Pages
}
