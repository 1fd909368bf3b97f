/*
 * Adapts the IPrinter interface to the Sunmi printerx SDK. initPrinter asks the SDK for the
 * default printer and stores it in curPrinter. Every print, cash drawer, query and LCD call then
 * goes through curPrinter with a safe call, so those calls do nothing before a printer arrives or
 * after disConnect clears it. Private builders turn the module's barcode, QR and font styles into
 * SDK style objects. LCD text is sent from a coroutine, so a newer message replaces a delayed one.
 * Scanning starts an external scanner activity and reads back the first entry of its result.
 */
package com.fensaren.hardware.brand.sunmi

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.hardware.IInterface.IPrinter
import com.fensaren.hardware.R
import com.fensaren.hardware.brand.Brand
import com.fensaren.hardware.common.BarCodeStyle
import com.fensaren.hardware.common.FontStyle
import com.fensaren.hardware.common.LineStyle
import com.fensaren.hardware.common.QRStyle
import com.fensaren.hardware.common.enums.Align
import com.fensaren.hardware.common.enums.ConnectStatus
import com.fensaren.hardware.common.enums.Divider
import com.fensaren.hardware.common.enums.PrintConnectType
import com.fensaren.hardware.common.enums.Rotate
import com.sunmi.printerx.PrinterSdk
import com.sunmi.printerx.SdkException
import com.sunmi.printerx.api.PrintResult
import com.sunmi.printerx.enums.Command
import com.sunmi.printerx.enums.DividingLine
import com.sunmi.printerx.enums.ErrorLevel
import com.sunmi.printerx.enums.HumanReadable
import com.sunmi.printerx.enums.ImageAlgorithm
import com.sunmi.printerx.enums.PrinterInfo
import com.sunmi.printerx.enums.Status
import com.sunmi.printerx.enums.Symbology
import com.sunmi.printerx.style.BarcodeStyle
import com.sunmi.printerx.style.BaseStyle
import com.sunmi.printerx.style.BitmapStyle
import com.sunmi.printerx.style.QrStyle
import com.sunmi.printerx.style.TextStyle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SunmiInterPrinter(
    override var logEnable: Boolean = false,
    override var connectType: PrintConnectType = PrintConnectType.USB,
) : IPrinter {

    override fun brand(): Brand = Brand.SUNMI

    /**
     * Set only by the onDefPrinter callback and cleared by disConnect; null means no printer, and
     * isSupportPrint and isConnected both just test it.
     */
    var curPrinter: PrinterSdk.Printer? = null

    private fun getBarCodeStyle(style: BarCodeStyle): BarcodeStyle =
        BarcodeStyle.getStyle().apply {
            setDotWidth(style.dotWidth)
            setBarHeight(style.barHeight)
            // The human-readable position and the CODE128 symbology are fixed here, whatever the
            // BarCodeStyle holds.
            setReadable(HumanReadable.POS_ONE)
            setSymbology(Symbology.CODE128)
            setWidth(style.width)
            setHeight(style.height)
            setPosX(style.xOffset)
            setPosY(style.yOffset)
            // Any align value other than LEFT or RIGHT maps to CENTER; the same mapping is
            // repeated for QR codes, bitmaps and initLine.
            setAlign(
                when (style.align) {
                    Align.LEFT -> com.sunmi.printerx.enums.Align.LEFT
                    Align.RIGHT -> com.sunmi.printerx.enums.Align.RIGHT
                    else -> com.sunmi.printerx.enums.Align.CENTER
                }
            )
            // Any rotate value other than 90, 180 or 270 falls back to no rotation.
            setRotate(
                when (style.rotate) {
                    Rotate.ROTATE_90 -> com.sunmi.printerx.enums.Rotate.ROTATE_90
                    Rotate.ROTATE_180 -> com.sunmi.printerx.enums.Rotate.ROTATE_180
                    Rotate.ROTATE_270 -> com.sunmi.printerx.enums.Rotate.ROTATE_270
                    else -> com.sunmi.printerx.enums.Rotate.ROTATE_0
                }
            )
        }

    private fun getQRStyle(style: QRStyle): QrStyle =
        QrStyle.getStyle().apply {
            setDot(style.dotSize)
            // The error correction level is always H; QRStyle has no say in it.
            setErrorLevel(ErrorLevel.H)
            setWidth(style.width)
            setHeight(style.height)
            setPosX(style.xOffset)
            setPosY(style.yOffset)
            setAlign(
                when (style.align) {
                    Align.LEFT -> com.sunmi.printerx.enums.Align.LEFT
                    Align.RIGHT -> com.sunmi.printerx.enums.Align.RIGHT
                    else -> com.sunmi.printerx.enums.Align.CENTER
                }
            )
            setRotate(
                when (style.rotate) {
                    Rotate.ROTATE_90 -> com.sunmi.printerx.enums.Rotate.ROTATE_90
                    Rotate.ROTATE_180 -> com.sunmi.printerx.enums.Rotate.ROTATE_180
                    Rotate.ROTATE_270 -> com.sunmi.printerx.enums.Rotate.ROTATE_270
                    else -> com.sunmi.printerx.enums.Rotate.ROTATE_0
                }
            )
        }

    /**
     * Copies the FontStyle fields one to one; alignment is not part of TextStyle, which is why
     * printLine sets it through initLine first.
     */
    private fun getTextStyle(style: FontStyle): TextStyle =
        TextStyle.getStyle().apply {
            setTextSize(style.textSize)
            setTextWidthRatio(style.wRatio)
            setTextHeightRatio(style.hRatio)
            setTextSpace(style.textSpace)
            enableBold(style.bold)
            enableUnderline(style.underLine)
            enableStrikethrough(style.strikeThrough)
            enableItalics(style.italics)
            enableInvert(style.invert)
            enableAntiColor(style.antiColor)
        }

    /**
     * The outcome comes through connectStatus rather than a return value: 0 when the SDK hands
     * over a default printer, -1 when it hands over null or getPrinter throws.
     */
    override fun initPrinter(connectStatus: (Int) -> Unit) {
        val printerListen = object : PrinterSdk.PrinterListen {
            override fun onDefPrinter(printer: PrinterSdk.Printer?) {
                curPrinter = printer
                if (printer != null) {
                    connectStatus.invoke(0)
                    // This check runs only after curPrinter is set, because isSupportLcd sends its
                    // INIT command through curPrinter.
                    if (isSupportLcd()) {
                        showLcdText(
                            StringUtils.getString(R.string.lcd_welcome)
                        )
                    }
                } else {
                    connectStatus.invoke(-1)
                }
            }

            // The printer list is ignored; only the default printer from onDefPrinter is used.
            override fun onPrinters(printers: MutableList<PrinterSdk.Printer>?) {
            }
        }
        try {
            PrinterSdk.getInstance()
                .getPrinter(Utils.getApp(), printerListen)
        } catch (e: Exception) {
            connectStatus.invoke(-1)
        }
    }

    /**
     * 打开钱箱
     */
    @Throws(SdkException::class)
    override fun openCash(onResult: ((code: Int, msg: String) -> Unit)?) {
        // Wraps the optional callback for the SDK, turning a null message into an empty string;
        // with no callback, null is passed to open.
        val printResult = if (onResult != null) {
            object : PrintResult() {
                override fun onResult(code: Int, msg: String?) {
                    onResult.invoke(code, msg ?: "")
                }
            }
        } else {
            null
        }
        // With no printer, the drawer is not opened and onResult is never called.
        curPrinter?.cashDrawerApi()?.open(printResult)
    }

    /**
     * No-op: this adapter needs no per-job setup before printing.
     */
    override fun printStart() {
    }

    @Throws(SdkException::class)
    override fun printQR(str: String, style: QRStyle) {
        curPrinter?.lineApi()?.printQrCode(str, getQRStyle(style))
    }

    @Throws(SdkException::class)
    override fun printBitmap(bitmap: Bitmap, style: QRStyle) {
        // Only size, offsets and alignment are read from the QRStyle; the bitmap is binarized
        // before printing.
        val itemStyle = BitmapStyle.getStyle().setAlgorithm(ImageAlgorithm.BINARIZATION)
        itemStyle.setWidth(style.width)
        itemStyle.setHeight(style.height)
        itemStyle.setPosX(style.xOffset)
        itemStyle.setPosY(style.yOffset)
        itemStyle.setAlign(
            when (style.align) {
                Align.LEFT -> com.sunmi.printerx.enums.Align.LEFT
                Align.RIGHT -> com.sunmi.printerx.enums.Align.RIGHT
                else -> com.sunmi.printerx.enums.Align.CENTER
            }
        )
        curPrinter?.lineApi()?.printBitmap(bitmap, itemStyle)
    }

    @Throws(SdkException::class)
    override fun printLine(str: String, style: FontStyle) {
        // Starts a new line carrying the font's alignment, because the TextStyle built below has
        // none.
        initLine(LineStyle(align = style.align))
        curPrinter?.lineApi()?.printText(str, getTextStyle(style))
    }

    @Throws(SdkException::class)
    override fun printColTexts(strs: Array<String>, rowWeight: IntArray, style: Array<FontStyle>) {
        // Styles are mapped in array order, so style[i] applies to strs[i] with weight
        // rowWeight[i].
        val textStyles = style.map { getTextStyle(it) }
        curPrinter?.lineApi()?.printTexts(
            strs,
            rowWeight,
            textStyles.toTypedArray<TextStyle>()
        )
    }

    @Throws(SdkException::class)
    override fun printBarCode(str: String, style: BarCodeStyle) {
        curPrinter?.lineApi()?.printBarCode(str, getBarCodeStyle(style))
    }

    @Throws(SdkException::class)
    override fun printDivider(divider: Divider, length: Int) {
        // Any divider other than DOTTED or SOLID prints as an empty line of the given length.
        val line = when (divider) {
            Divider.DOTTED -> DividingLine.DOTTED
            Divider.SOLID -> DividingLine.SOLID
            else -> DividingLine.EMPTY
        }
        curPrinter?.lineApi()?.printDividingLine(line, length)
    }

    @Throws(SdkException::class)
    override fun printDone(finish: () -> Unit) {
        // finish runs right after autoOut, even when there is no printer and nothing was sent.
        curPrinter?.lineApi()?.autoOut()
        finish()
    }

    override fun disConnect() {
        // Destroys the SDK instance before dropping the reference; after this, initPrinter must
        // run again before any printing.
        PrinterSdk.getInstance().destroy()
        curPrinter = null
    }

    override fun isSupportPrint(): Boolean {
        return curPrinter != null
    }

    override fun isSupportLcd(): Boolean {
        // The first successful call sends INIT to the LCD and caches the success in isInitLcd, so
        // later calls skip the command; an exception from config returns false and leaves the flag
        // unset.
        return if (isInitLcd) {
            true
        } else
            try {
                curPrinter?.lcdApi()?.config(Command.INIT)
                isInitLcd = true
                true
            } catch (e: Exception) {
                false
            }
    }

    override fun isSupportScan(): Boolean {
        // Always reports scanning as available; no device check is made.
        return true
    }

    override fun isConnected(): Boolean {
        return curPrinter != null
    }

    @Throws(SdkException::class)
    override fun isCashOpened(): Boolean {
        // Reports false when there is no printer.
        return curPrinter?.cashDrawerApi()?.isOpen() ?: false
    }

    @Throws(SdkException::class)
    override fun getConnectedStatus(): ConnectStatus {
        // Without a printer the status is null and falls to the else branch, so the result is
        // FAILED rather than CLOSED.
        val statusApi = curPrinter?.queryApi()?.status
        return when (statusApi) {
            Status.OFFLINE -> ConnectStatus.CLOSED
            Status.READY -> ConnectStatus.CONNECTED
            else -> ConnectStatus.FAILED
        }
    }

    /**
     * Set once by isSupportLcd; disConnect does not reset it.
     */
    private var isInitLcd = false

    @Throws(SdkException::class)
    override fun initLine(style: LineStyle) {
        // Builds a BaseStyle from the LineStyle's width, height, horizontal position and
        // alignment; no vertical position is set.
        curPrinter?.lineApi()
            ?.initLine(
                BaseStyle.getStyle()
                    .setWidth(style.width)
                    .setHeight(style.height)
                    .setPosX(style.posX)
                    .setAlign(
                        when (style.align) {
                            Align.LEFT -> com.sunmi.printerx.enums.Align.LEFT
                            Align.RIGHT -> com.sunmi.printerx.enums.Align.RIGHT
                            else -> com.sunmi.printerx.enums.Align.CENTER
                        }
                    )
            )
    }

    @Throws(SdkException::class)
    override fun deviceSn(): String {
        // Returns an empty string when no printer is set.
        return curPrinter?.queryApi()?.getInfo(PrinterInfo.ID) ?: ""
    }

    private var lcdJob: Job? = null

    /**
     * Created on first use by showLcdText; the SupervisorJob keeps one failed LCD job from
     * cancelling the scope for later ones.
     */
    private val coroutineScope by lazy {
        CoroutineScope(SupervisorJob() + Dispatchers.Default)
    }

    override fun showLcdText(text: String, delayMillis: Long) {
        // Cancelling the pending job makes the latest call win: text queued with a 3000 ms delay
        // is dropped if another call arrives before the delay ends.
        lcdJob?.cancel()
        lcdJob = coroutineScope.launch {
            if (delayMillis > 0) {
                delay(delayMillis)
            }
            try {
                // Size 16 is used for text longer than 8 characters, 32 otherwise; for example
                // "Welcome" (7 characters) gets 32 and "Total 12.50" (11) gets 16. SDK errors are
                // printed, not thrown.
                curPrinter?.lcdApi()
                    ?.showText(text, if (text.length > 8) 16 else 32, true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun startScan(activity: Activity, scanType: String?): Boolean {
        // Kept so handleScanResult can echo it back as the "type" value.
        this.scanType = scanType
        return try {
            // 扫码跳转页面
            val intent = Intent("com.summi.scan")
            // Uses request code 1. If the first action cannot be started, the second scanner
            // action is tried, and false is returned only when both throw.
            activity.startActivityForResult(intent, 1)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                activity.startActivityForResult(Intent("com.sunmi.scanner.qrscanner"), 1)
                true
            } catch (e: Exception) {
                false
            }
        }
    }

    private var scanType: String? = null

    override fun handleScanResult(result: Intent): Map<String, Any> {
        // Expects the "data" extra to be an ArrayList of maps. A missing extra, a non-list value
        // or an empty list gives an empty map.
        result.extras?.getSerializable("data")?.let {
            val dataList = it as? ArrayList<*> ?: return emptyMap()
            for (entry in dataList) {
                val data = entry as HashMap<*, *>
                // Returns on the first entry, so any further scan results in the list are ignored;
                // a missing VALUE gives an empty string.
                return mapOf(
                    "type" to (scanType ?: ""),
                    "value" to (data["VALUE"] as? String ?: "")
                )
            }
        }
        return emptyMap()
    }

    override fun log() {
        // Forwards the current logEnable flag under a fixed tag, so it must be called again after
        // logEnable changes.
        PrinterSdk.getInstance().log(logEnable, "SunmiInterPrinter")
    }

    /**
     * No-op: this adapter sends no cut command.
     */
    override fun cutPaper() {

    }

    /**
     * Sums the sizes first so the output is allocated once, then copies each array in order; for
     * example, [[1,2],[3]] gives length 3 and [1,2,3], and an empty input gives an empty array.
     */
    fun byteArraysToBytes(data: Array<ByteArray>): ByteArray {
        var length = 0
        for (i in data.indices) {
            length += data[i].size
        }
        val send = ByteArray(length)
        var k = 0
        for (i in data.indices) {
            for (j in 0 until data[i].size) {
                send[k++] = data[i][j]
            }
        }
        return send
    }
}
