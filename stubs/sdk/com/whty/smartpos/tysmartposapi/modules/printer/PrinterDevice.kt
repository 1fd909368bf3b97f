// Stand-in for the WHTY smart-POS SDK (tysmartposapi; no registry serves it): only the members the app calls.
package com.whty.smartpos.tysmartposapi.modules.printer

import android.graphics.Bitmap
import android.os.Bundle

interface PrinterDevice {
    /** 0 when the printer is ready. */
    val printerStatus: Int

    fun releasePrinter()

    fun startPrintElement()

    fun appendBarcode(type: Int, content: String)

    fun appendPrintElement(element: PrintElement)

    fun setPrinterParameters(parameters: Bundle)

    fun setLineSpace(space: Int)

    fun appendBitmap(bitmap: Bitmap)

    fun feedPaper(lines: Int)
}
