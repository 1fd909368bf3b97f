/*
 * Drives a Telpo USB thermal printer through one UsbThermalPrinter bound to the application
 * context. A job runs as printStart resetting the device, printLine setting alignment, size,
 * position and text size before queuing text, and printDone printing, resetting and then calling
 * finish. Connection and cash-drawer checks return fixed values, and initPrinter reports 0
 * synchronously, so PrinterBrandFactory caches this printer on first use.
 */
package com.fensaren.hardware.brand.telpo.m1

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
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
import com.telpo.tps550.api.printer.UsbThermalPrinter

class TelpoM1Printer(
    override var logEnable: Boolean = false,
    override var connectType: PrintConnectType = PrintConnectType.USB,
) : IPrinter {
    /**
     * Fixed to CONNECTED, and isConnected is always true, so the factory's cached path reports 0
     * without reinitializing.
     */
    override fun getConnectedStatus(): ConnectStatus = ConnectStatus.CONNECTED

    override fun brand(): Brand {
        return Brand.TELPO_M1
    }

    override fun handleScanResult(intent: Intent): Map<String, @JvmSuppressWildcards Any> {
        return super.handleScanResult(intent)
    }

    override fun cutPaper() {

    }

    override fun deviceSn(): String {
        return ""
    }

    override fun log() {

    }

    override fun disConnect() {

    }

    /**
     * Align maps to 0 for LEFT, 2 for RIGHT and 1 for everything else. A zero width or height
     * becomes 1, so width 0 with height 3 calls setSize(1, 3).
     */
    override fun initLine(style: LineStyle) {
        usbThermalPrinter.setAlign(
            when (style.align) {
                Align.LEFT -> 0
                Align.RIGHT -> 2
                else -> 1
            }
        )
        usbThermalPrinter.setSize(if (style.width == 0) 1 else style.width, if (style.height == 0) 1 else style.height)
        usbThermalPrinter.setPosX(style.posX)
    }

    /**
     * Built when the object is constructed and shared by every method, so settings from initLine
     * stay in place until the next reset.
     */
    private val usbThermalPrinter: UsbThermalPrinter = UsbThermalPrinter(Utils.getApp())

    /**
     * Status is reported before reset runs, so the factory sees 0 as soon as this returns.
     */
    override fun initPrinter(connectStatus: (status: Int) -> Unit) {
        connectStatus(0)
        usbThermalPrinter.reset()
    }

    override fun isCashOpened(): Boolean {
        return true
    }

    override fun isConnected(): Boolean {
        return true
    }

    override fun openCash(callback: ((code: Int, msg: String) -> Unit)?) {

    }

    override fun isSupportScan(): Boolean {
        return super.isSupportScan()
    }

    override fun startScan(
        activity: Activity,
        callbackUrl: String?
    ): Boolean {
        return super.startScan(activity, callbackUrl)
    }

    override fun isSupportLcd(): Boolean {
        return super.isSupportLcd()
    }

    override fun showLcdText(txt: String, color: Long) {
        super.showLcdText(txt, color)
    }

    override fun isSupportPrint(): Boolean {
        return true
    }

    override fun printBarCode(str: String, style: BarCodeStyle) {

    }

    override fun printBitmap(bitmap: Bitmap, style: QRStyle) {

    }

    override fun printDivider(divider: Divider, textSize: Int) {

    }

    override fun printColTexts(
        strs: Array<String>,
        rowWeight: IntArray,
        style: Array<FontStyle>
    ) {

    }

    /**
     * The queued text is printed first, and only then reset for the next job; finish is called on
     * the same thread after both.
     */
    override fun printDone(finish: () -> Unit) {
        usbThermalPrinter.print()
        usbThermalPrinter.reset()
        finish()
    }

    override fun printLine(str:String, style: FontStyle) {
        // Only the alignment is taken from FontStyle; width, height and posX come from LineStyle's
        // defaults.
        initLine(LineStyle(align = style.align))
        usbThermalPrinter.setTextSize(
            style.textSize
        )
        // Any string containing a run of 14 dashes is replaced by one fixed 27-dash line, so
        // dividers of any length print at the same width.
        if (str.contains("--------------")) usbThermalPrinter.addText("---------------------------")
        else
            usbThermalPrinter.addText(str)
    }

    override fun printQR(str: String, style: QRStyle) {

    }

    override fun printStart() {
        // Each job starts from the printer's reset state rather than from settings left by an
        // earlier job.
        usbThermalPrinter.reset()
    }

}
