/*
 * Defines what a printer driver must provide: setup, printing of text lines, columns, QR codes,
 * barcodes and bitmaps, paper cutting, the cash drawer, connection status and the device serial
 * number. The @Throws lists declare vendor SDK and other checked exceptions, so Java callers are
 * made to handle them. Default bodies make LCD and scanning optional: unless overridden, the
 * support checks return false, showLcdText does nothing, startScan returns false and
 * handleScanResult returns an empty map.
 */
package com.fensaren.hardware.IInterface

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import com.fensaren.hardware.brand.Brand
import com.fensaren.hardware.common.BarCodeStyle
import com.fensaren.hardware.common.FontStyle
import com.fensaren.hardware.common.LineStyle
import com.fensaren.hardware.common.QRStyle
import com.fensaren.hardware.common.enums.ConnectStatus
import com.fensaren.hardware.common.enums.Divider
import com.fensaren.hardware.common.enums.PrintConnectType
import com.sunmi.printerx.SdkException
import com.telpo.tps550.api.TelpoException
import java.io.UnsupportedEncodingException
import java.lang.reflect.InvocationTargetException

interface IPrinter {
    fun brand(): Brand
    /**
     * Setup reports its result asynchronously as an integer code through the callback rather than
     * by a return value.
     */
    fun initPrinter(callback: (code: Int) -> Unit)
    @Throws(TelpoException::class)
    fun printStart()
    @Throws(SdkException::class, TelpoException::class)
    fun printLine(text: String, style: FontStyle = FontStyle())
    @Throws(SdkException::class, TelpoException::class)
    fun printColTexts(strs: Array<String>, rowWeight: IntArray, style: Array<FontStyle>)
    @Throws(SdkException::class, TelpoException::class)
    fun printQR(text: String, style: QRStyle)
    @Throws(SdkException::class, TelpoException::class, UnsupportedEncodingException::class)
    fun printBarCode(text: String, style: BarCodeStyle = BarCodeStyle())
    @Throws(SdkException::class)
    fun printBitmap(bitmap: Bitmap, style: QRStyle = QRStyle())
    @Throws(SdkException::class, TelpoException::class)
    fun printDivider(divider: Divider = Divider.EMPTY, count: Int = 1)
    @Throws(SdkException::class, TelpoException::class)
    fun initLine(style: LineStyle = LineStyle())
    @Throws(SdkException::class, TelpoException::class)
    fun printDone(callback: () -> Unit)
    fun cutPaper()
    fun isConnected(): Boolean
    fun disConnect()
    @Throws(SdkException::class)
    fun deviceSn(): String

    fun showLcdText(text: String, time: Long = 0) {}
    fun isSupportPrint(): Boolean
    fun isSupportLcd(): Boolean = false

    fun isSupportScan(): Boolean = false
    /**
     * The default starts no scan and returns false.
     */
    fun startScan(activity: Activity, scanType: String? = null): Boolean = false
    fun handleScanResult(result: Intent): Map<String, Any> = emptyMap()

    @Throws(
        SdkException::class,
        IllegalAccessException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * The callback is optional and reports a state code with a message; the declared reflection
     * exceptions allow an implementation to reach the drawer through reflective calls.
     */
    fun openCash(callback: ((state: Int, msg: String) -> Unit)? = null)
    @Throws(SdkException::class)
    fun isCashOpened(): Boolean

    @Throws(SdkException::class)
    fun getConnectedStatus(): ConnectStatus
    /**
     * Declared as var, so callers can set the connection kind on the printer object.
     */
    var connectType: PrintConnectType

    // for debug
    fun log()
    var logEnable: Boolean
}
