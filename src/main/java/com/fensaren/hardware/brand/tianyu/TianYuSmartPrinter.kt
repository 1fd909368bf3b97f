/*
 * Drives the built-in printer of a TianYu smart POS terminal through the vendor SDK, behind the
 * shared IPrinter interface. initPrinter must run first, because it stores the SDK object in
 * smartPosApi. Every other method casts that object to PrinterDevice or PosTerminal and does
 * nothing when the cast fails or nothing is stored yet. Text, barcodes, bitmaps and dividers are
 * only queued with the SDK, and printDone adds trailing lines and then starts the print.
 */
package com.fensaren.hardware.brand.tianyu

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle

import com.blankj.utilcode.util.Utils
import com.fensaren.hardware.IInterface.IPrinter
import com.fensaren.hardware.brand.Brand
import com.fensaren.hardware.common.BarCodeStyle
import com.fensaren.hardware.common.FontStyle
import com.fensaren.hardware.common.LineStyle
import com.fensaren.hardware.common.QRStyle
import com.fensaren.hardware.common.enums.Align
import com.fensaren.hardware.common.enums.ConnectStatus
import com.fensaren.hardware.common.enums.Divider
import com.fensaren.hardware.common.enums.PrintConnectType
import com.whty.smartpos.tysmartposapi.ITYSmartPosApi
import com.whty.smartpos.tysmartposapi.modules.pos.PosTerminal
import com.whty.smartpos.tysmartposapi.modules.printer.PrintElement
import com.whty.smartpos.tysmartposapi.modules.printer.PrinterDevice

import java.util.Locale

class TianYuSmartPrinter(
    override var logEnable: Boolean = false,
    override var connectType: PrintConnectType = PrintConnectType.USB
) : IPrinter {
    /**
     * Null until initPrinter runs; disConnect releases the printer but keeps this reference.
     */
    private var smartPosApi: ITYSmartPosApi? = null
    /**
     * Set by the SDK's init callback and cleared by disConnect; isConnected returns true while it
     * is set, even when the status query does not give 0.
     */
    private var isPrinterInit = false

    @SuppressLint("WrongConstant")
    override fun openCash(callback: ((cashKey: Int, sn: String) -> Unit)?) {
        // Looks up the system service named "customer" and calls its no-argument openCashDrawer by
        // reflection; getDeclaredMethod throws NoSuchMethodException if that class lacks the
        // method.
        val customerService = Utils.getApp().getSystemService("customer")
        if (customerService != null) {

            customerService::class.java.getDeclaredMethod("openCashDrawer").let {
                it.invoke(customerService)
            }
        }
    }

    override fun isCashOpened(): Boolean {
        return false
    }

    override fun brand(): Brand {
        return Brand.TIANYU_SMART
    }

    override fun isConnected(): Boolean {
        return getConnectedStatus() == ConnectStatus.CONNECTED || isPrinterInit
    }

    override fun log() {}

    override fun isSupportPrint(): Boolean {
        //是否厂商相同
        return Build.MANUFACTURER.lowercase(Locale.getDefault()) == "tianyu"
    }

    override fun disConnect() {
        (smartPosApi as? PrinterDevice)?.releasePrinter()
        isPrinterInit = false
    }

    override fun getConnectedStatus(): ConnectStatus {
        // Any status other than 0 is reported as FAILED, and so is a null or non-PrinterDevice
        // reference.
        return if ((smartPosApi as? PrinterDevice)?.printerStatus == 0) ConnectStatus.CONNECTED else ConnectStatus.FAILED
    }

    override fun initPrinter(connectStatus: (Int) -> Unit) {
        smartPosApi = ITYSmartPosApi.get(Utils.getApp())
        // The SDK reports the result through this callback: true becomes 0 and false becomes -1
        // for the caller, and the init flag takes the same value.
        val started = smartPosApi?.initPrinter {
            if (it) {
                connectStatus(0)
            } else {
                connectStatus(-1)
            }
            isPrinterInit = it
        }
        // The init call itself was rejected, so no callback will follow
        if (started == false) {
            connectStatus(-1)
        }
    }

    override fun printStart() {
    }

    override fun printDone(finish: () -> Unit) {
        // Three near-empty lines in the default font style are queued after the content, before
        // the queue is sent.
        printLine("  ")
        printLine("  ")
        printLine("  ")
        (smartPosApi as? PrinterDevice)?.startPrintElement()
        // finish runs as soon as startPrintElement returns.
        finish()
    }

    override fun printQR(content: String, style: QRStyle) {
        (smartPosApi as? PrinterDevice)?.appendBarcode(11, content)
    }

    override fun printBarCode(content: String, style: BarCodeStyle) {
        (smartPosApi as? PrinterDevice)?.appendBarcode(1, content)
    }

    override fun printColTexts(
        texts: Array<String>,
        rowWeight: IntArray,
        style: Array<FontStyle>
    ) {
    }

    override fun printLine(text: String, style: FontStyle) {
        // Printer parameters and line spacing are set again before every line, so each line starts
        // from the same base settings.
        initLine()
        println(text)


        val ele = fontStyleToPrintElement(style)
        ele.text = text
        (smartPosApi as? PrinterDevice)?.appendPrintElement(ele)
    }

    private fun fontStyleToPrintElement(style: FontStyle): PrintElement {
        val printElement = PrintElement()
        // Example: Align.CENTER becomes 2, and any alignment other than LEFT or CENTER becomes 3.
        val align = when (style.align) {
            Align.LEFT -> 1
            Align.CENTER -> 2
            else -> 3
        }
        printElement.align = align
        printElement.isBold = style.bold
        printElement.isItalic = style.italics
        printElement.isStrikeout = style.strikeThrough
        printElement.isUnderline = style.underLine
        printElement.textSize = style.textSize
        return printElement

    }

    override fun initLine(style: LineStyle) {
        var align = when (style.align) {
            Align.LEFT -> 1
            Align.CENTER -> 2
            else -> 3
        }
        // Size and font codes are fixed; only the alignment comes from the style.
        val b = Bundle().apply {
            putInt("align", align)
            putInt("size", 5)
            putInt("cnFont", 2)
            putInt("enFont", 1)
        }
        (smartPosApi as? PrinterDevice)?.setPrinterParameters(b)

        (smartPosApi as? PrinterDevice)?.setLineSpace(style.lineSpace)

    }

    override fun printBitmap(bitmap: Bitmap, style: QRStyle) {
        (smartPosApi as? PrinterDevice)?.appendBitmap(bitmap)
    }

    override fun deviceSn(): String {
        // Falls back to an empty string when no PosTerminal is available.
        return (smartPosApi as? PosTerminal)?.deviceSN ?: ""
    }

    override fun printDivider(divider: Divider, lines: Int) {
        when (divider) {
            // Only EMPTY and the remaining dividers use lines; DOTTED appends one 48-dash element
            // whatever lines is.
            Divider.EMPTY -> (smartPosApi as? PrinterDevice)?.feedPaper(lines)
            Divider.DOTTED -> (smartPosApi as? PrinterDevice)?.appendPrintElement(
                PrintElement(
                    "------------------------------------------------",
                    2
                )
            )

            else -> (smartPosApi as? PrinterDevice)?.feedPaper(lines)
        }
    }

    override fun cutPaper() {
    }
}
