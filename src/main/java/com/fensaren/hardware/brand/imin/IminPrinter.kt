/*
 * Adapts the shared IPrinter operations to the iMin printer SDK, mostly one SDK call per
 * operation. The SDK printer instance is fetched once per object, while the connect type is mapped
 * from connectType on every read, so init, status checks and support checks all follow its current
 * value. Each printLine call sets alignment, size and boldness before sending the text. Connection
 * state is not cached: every check asks the SDK for the printer status, and only code 0 counts as
 * connected.
 */
package com.fensaren.hardware.brand.imin

import android.graphics.Bitmap
import com.blankj.utilcode.util.DeviceUtils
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
import com.imin.library.IminSDKManager
import com.imin.printerlib.IminPrintUtils

class IminPrinter(
    override var logEnable: Boolean = false,
    override var connectType: PrintConnectType = PrintConnectType.USB,
) : IPrinter {
    private val printer = IminPrintUtils.getInstance(Utils.getApp())
    /**
     * Evaluated on every access; only BLUETOOTH maps to the SDK's Bluetooth type, so both USB and
     * LAN use the SDK's USB type.
     */
    private val sdkConnectType
        get() = if (connectType == PrintConnectType.BLUETOOTH) IminPrintUtils.PrintConnectType.Bluetooth
        else IminPrintUtils.PrintConnectType.USB

    override fun brand(): Brand = Brand.IMIN

    /**
     * Reports 0 if the status reads connected right after init, otherwise -1; the callback runs
     * synchronously on the caller's thread.
     */
    override fun initPrinter(callback: (code: Int) -> Unit) {
        printer.initPrinter(sdkConnectType)
        callback(if (isConnected()) 0 else -1)
    }

    override fun printStart() {}

    private fun Align.code() = when (this) {
        Align.LEFT -> 0
        Align.CENTER -> 1
        Align.RIGHT -> 2
    }

    override fun printLine(text: String, style: FontStyle) {
        initLine(LineStyle(align = style.align))
        printer.setTextSize(style.textSize)
        printer.setTextStyle(if (style.bold) 1 else 0)
        printer.printText(text + "\n")
    }

    /**
     * Column alignment and text size come from the FontStyle at the same index; bold and the other
     * FontStyle fields are not passed for columns.
     */
    override fun printColTexts(strs: Array<String>, rowWeight: IntArray, style: Array<FontStyle>) {
        printer.printColumnsText(
            strs, rowWeight, style.map { it.align.code() }.toIntArray(), style.map { it.textSize }.toIntArray()
        )
    }

    override fun printQR(text: String, style: QRStyle) = printer.printQrCode(text, style.align.code())

    override fun printBarCode(text: String, style: BarCodeStyle) = printer.printBarCode(style.symbology, text)

    override fun printBitmap(bitmap: Bitmap, style: QRStyle) = printer.printSingleBitmap(bitmap, style.align.code())

    /**
     * EMPTY feeds count units of paper; DOTTED and SOLID print one 48-character rule and ignore
     * count.
     */
    override fun printDivider(divider: Divider, count: Int) {
        when (divider) {
            Divider.EMPTY -> printer.printAndFeedPaper(count)
            Divider.DOTTED -> printer.printText("-".repeat(48) + "\n")
            Divider.SOLID -> printer.printText("_".repeat(48) + "\n")
        }
    }

    override fun initLine(style: LineStyle) = printer.setAlignment(style.align.code())

    override fun printDone(callback: () -> Unit) {
        // Feeds 100 units after the job, then calls back at once without checking printer status.
        printer.printAndFeedPaper(100)
        callback()
    }

    override fun cutPaper() = printer.partialCut()

    /**
     * Queries the SDK for the current connect type; status code 0 means connected, and any other
     * code means not connected.
     */
    override fun isConnected(): Boolean = printer.getPrinterStatus(sdkConnectType) == 0

    override fun disConnect() {}

    /**
     * The serial is the device's unique ID from the utility library, not one read from the
     * printer.
     */
    override fun deviceSn(): String = DeviceUtils.getUniqueDeviceId()

    override fun isSupportPrint(): Boolean = isConnected()

    /**
     * The callback reports success (0 with an empty message) whatever the cash box call did.
     */
    override fun openCash(callback: ((state: Int, msg: String) -> Unit)?) {
        IminSDKManager.opencashBox()
        callback?.invoke(0, "")
    }

    override fun isCashOpened(): Boolean = false

    /**
     * Returns only CONNECTED or FAILED; CLOSED never comes from here.
     */
    override fun getConnectedStatus(): ConnectStatus = if (isConnected()) ConnectStatus.CONNECTED else ConnectStatus.FAILED

    override fun log() {}
}
