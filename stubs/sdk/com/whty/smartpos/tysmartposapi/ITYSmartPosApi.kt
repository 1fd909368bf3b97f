// Stand-in for the WHTY smart-POS SDK (tysmartposapi; no registry serves it): only the members the app calls.
// The device is a plain in-memory printer: elements are queued as the app appends them, and
// startPrintElement() moves the queue, one text line per entry, into `printed`, so that a test can read it.
package com.whty.smartpos.tysmartposapi

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import com.whty.smartpos.tysmartposapi.modules.pos.PosTerminal
import com.whty.smartpos.tysmartposapi.modules.printer.PrintElement
import com.whty.smartpos.tysmartposapi.modules.printer.PrinterDevice
import java.util.Collections

class ITYSmartPosApi private constructor() : PrinterDevice, PosTerminal {
    private val queue = mutableListOf<String>()
    private var initialised = false

    override val printerStatus: Int
        get() = if (initialised) 0 else -1

    override val deviceSN: String = "WHTY-STANDIN-0001"

    fun initPrinter(callback: (Boolean) -> Unit): Boolean {
        initialised = true
        callback(true)
        return true
    }

    override fun releasePrinter() {
        initialised = false
        queue.clear()
    }

    override fun startPrintElement() {
        printed.addAll(queue)
        queue.clear()
    }

    override fun appendBarcode(type: Int, content: String) {
        queue.add(if (type == 11) "qr $content" else "barcode $content")
    }

    override fun appendPrintElement(element: PrintElement) {
        queue.add("text ${element.text ?: ""}")
    }

    override fun setPrinterParameters(parameters: Bundle) {
    }

    override fun setLineSpace(space: Int) {
    }

    override fun appendBitmap(bitmap: Bitmap) {
        queue.add("bitmap ${bitmap.width}x${bitmap.height}")
    }

    override fun feedPaper(lines: Int) {
        queue.add("feed $lines")
    }

    companion object {
        /** What the stand-in printer printed, in order. */
        val printed: MutableList<String> = Collections.synchronizedList(mutableListOf())

        private val instance by lazy { ITYSmartPosApi() }

        fun get(context: Context): ITYSmartPosApi = instance
    }
}
