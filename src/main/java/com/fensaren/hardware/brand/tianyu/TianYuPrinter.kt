/*
 * Drives a receipt printer by assembling each job as an Android view layout and sending it to the
 * MHPrinter singleton. Text, column and divider calls become TextView or text lines, while
 * barcode, QR and bitmap calls become BitmapPrintLine entries. They all append to one shared
 * printLayout, which printStart creates lazily. printDone hands that layout to MHPrinter.print and
 * clears it, so the next job starts from a fresh layout. Connection setup registers a listener
 * before calling init, and the cash drawer is opened by reflection on a system service.
 */
package com.fensaren.hardware.brand.tianyu

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Typeface
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.fensaren.hardware.IInterface.IPrinter
import com.fensaren.hardware.IInterface.TianYuConnectListener
import com.fensaren.hardware.brand.Brand
import com.fensaren.hardware.common.BarCodeStyle
import com.fensaren.hardware.common.FontStyle
import com.fensaren.hardware.common.LineStyle
import com.fensaren.hardware.common.QRStyle
import com.fensaren.hardware.common.enums.Align
import com.fensaren.hardware.common.enums.ConnectStatus
import com.fensaren.hardware.common.enums.Divider
import com.fensaren.hardware.common.enums.PrintConnectType
import com.pos.printerlib.printview.BitmapPrintLine
import com.pos.printerlib.printview.PrinterLayout
import com.pos.printerlib.printview.TextPrintLine
import com.pos.printerlib.utils.QRCodeUtil
import com.sunmi.printerx.SdkException
import com.telpo.tps550.api.TelpoException

import java.lang.reflect.InvocationTargetException

class TianYuPrinter(override var logEnable: Boolean = false, override var connectType: PrintConnectType = PrintConnectType.USB) :
    IPrinter {
    /**
     * Reports CONNECTED whatever the hardware state is; isConnected is the call that actually asks
     * MHPrinter.
     */
    override fun getConnectedStatus(): ConnectStatus = ConnectStatus.CONNECTED
    override fun isConnected(): Boolean = MHPrinter.getInstance().isConnected
    override fun isSupportPrint(): Boolean = MHPrinter.getInstance().isConnected

    override fun brand(): Brand = Brand.TIANYU

    override fun log() {
    }

    override fun isCashOpened(): Boolean = false

    /**
     * Layout for the current job. It is null between jobs: printStart creates it and printDone
     * sends and clears it, so every print call is a no-op on null.
     */
    private var printLayout: PrinterLayout? = null;

    @SuppressLint("WrongConstant")
    @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    override fun openCash(callback: ((id: Int, body: String) -> Unit)?) {
        var printerService = Utils.getApp().getSystemService("customer");
        // The cash drawer is opened through a hidden method of the "customer" system service
        if (printerService != null) {
            val openCashDrawer = printerService.javaClass.getDeclaredMethod("openCashDrawer")
            openCashDrawer.invoke(printerService)
        }
    }

    override fun cutPaper() {
        MHPrinter.getInstance().cutPaper()
    }

    override fun deviceSn(): String {
        val serial = MHPrinter.getInstance().serial
        // A null serial from MHPrinter becomes an empty string, so callers never see null.
        return serial ?: ""
    }

    override fun disConnect() {
    }

    override fun initPrinter(connectStatus: (state: Int) -> Unit) {
        // The listener is registered before init so that a state reported during init is
        // delivered.
        MHPrinter.getInstance().connectListener(object : TianYuConnectListener{
            override fun onConnect(state: Int) {
                // State -1 shows a permission toast but is still forwarded to the caller.
                if (state == -1) {
                    ToastUtils.showLong("The system does not grant permission for this App to connect to hardware")
                }

                connectStatus.invoke(state)
            }
        })
        MHPrinter.getInstance().init(Utils.getApp())
    }

    override fun initLine(style: LineStyle) {
        printStart()
        printLayout?.let {
            // Sets lineSpace, which getTextPrintLine later adds as top and bottom padding and as
            // extra line spacing on each text view.
            it.lineSpace = style.height
        }
    }



    @Throws(SdkException::class, TelpoException::class)
    override fun printLine(str: String, style: FontStyle) {
        // Any text containing 32 dashes is replaced entirely by a centered dotted divider, and the
        // rest of the string is dropped.
        if(str.contains("--------------------------------")){
            printDivider(Divider.DOTTED, 1)
        } else {
            initLine()
            printLayout?.let {
                val textPrintLine: TextPrintLine = fontStyleToPrintLine(style)
                textPrintLine.content = str
                val textView: View = getTextPrintLine(Utils.getApp(), textPrintLine, it)
                it.addView(textView as TextView)
            }
        }
    }

    @Throws(SdkException::class, TelpoException::class)
    override fun printQR(str: String, style: QRStyle) {
        initLine()
        printLayout?.let {
            // The QR size is fixed at 384 and style only controls alignment; printBitmap calls
            // printStart, so the bitmap is still added if the layout was missing.
            val bitmap = QRCodeUtil.createQRCode(str, BarcodeFormat.QR_CODE, ErrorCorrectionLevel.M, 384)
            printBitmap(bitmap, style)
        }
    }

    @Throws(SdkException::class, TelpoException::class)
    override fun printBarCode(str: String, style: BarCodeStyle) {
        initLine()
        printLayout?.let {
                // Non-positive sizes fall back to defaults. For example, a style of width 0 and
                // height 50 gives a 384 by 50 CODE_128 bitmap.
                val h = if (style.height <= 0) 162 else style.height
                val w = if (style.width <= 0) 384 else style.width
                val bitmap =
                    QRCodeUtil.getBarcodeBmp(str, BarcodeFormat.CODE_128, ErrorCorrectionLevel.M, w, h)
                val printLine = BitmapPrintLine(bitmap)
                // LEFT maps to 0 and CENTER to 1; every other alignment falls to 2, which
                // getTextPrintLine treats as right.
                printLine.position = when (style.align) {
                    Align.LEFT -> 0
                    Align.CENTER -> 1
                    else -> 2
                }

                it.addBitmap(printLine)
        }
    }

    @Throws(SdkException::class, TelpoException::class)
    override fun printColTexts(strs: Array<String>, rowWeight: IntArray, style: Array<FontStyle>) {
        initLine()
        printLayout?.let {
            val context = Utils.getApp()
            val linearLayout = LinearLayout(context)
            linearLayout.orientation = LinearLayout.HORIZONTAL

            // style and rowWeight must be at least as long as strs, or indexing throws
            // ArrayIndexOutOfBoundsException.
            for (i in strs.indices) {
                val textPrintLine = fontStyleToPrintLine(style[i])
                textPrintLine.content = strs[i]
                val textView: TextView =
                    getTextPrintLine(context, textPrintLine, it) as TextView

                // A base width of 1 plus a weight makes each column's width roughly proportional
                // to its weight. For example, weights 2, 1, 1 give about half, a quarter and a
                // quarter of the row.
                val lp = LinearLayout.LayoutParams(
                    1,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                lp.weight = rowWeight[i].toFloat()

                linearLayout.addView(textView, lp)
            }
            it.addView(
                linearLayout, LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
        }
    }

    @Throws(SdkException::class, TelpoException::class)
    override fun printDivider(divider: Divider, connectState: Int) {
        // connectState is only logged; it does not affect what is printed.
        Log.d("printDivider", "print isConnected() ${connectState}")
        initLine()
        printLayout?.let {
            val textPrintLine = TextPrintLine()
            textPrintLine.position = 1
            // EMPTY prints a single space so that a blank line still takes up height. DOTTED
            // prints 44 dashes, and any other divider prints an empty line.
            textPrintLine.content = when (divider) {
                Divider.EMPTY -> " "
                Divider.DOTTED -> "-".repeat(44)
                else -> ""
            }
            it.addText(textPrintLine)
        }
    }

    override fun printBitmap(bitmap: Bitmap, style: QRStyle) {
        printStart()
        printLayout?.let {
            val printLine = BitmapPrintLine(bitmap)
            printLine.position = when (style.align) {
                Align.LEFT -> 0
                Align.CENTER -> 1
                else -> 2
            }

            it.addBitmap(printLine)
        }
    }

    override fun printDone(finish: () -> Unit) {
        // If no layout exists, nothing is printed and finish is never called.
        printLayout?.let {
            MHPrinter.getInstance().print(it) { finish.invoke() }
            // Cleared right after handing the layout to print, so calls made before the next
            // printStart do nothing.
            printLayout = null
        }
    }

    override fun printStart() {
        if (null == printLayout) {
            printLayout = PrinterLayout(Utils.getApp())
        }
    }

    /**
     * Copies bold, invert, italic and size from the style, and maps alignment with the same 0, 1,
     * 2 scheme used for bitmaps.
     */
    private fun fontStyleToPrintLine(style: FontStyle): TextPrintLine {
        val printLine = TextPrintLine()
        printLine.isBold = style.bold
        printLine.isInvert = style.invert
        printLine.isItalic = style.italics
        printLine.size = style.textSize
        printLine.position = when (style.align) {
            Align.LEFT -> 0
            Align.CENTER -> 1
            else -> 2
        }
        return printLine
    }

    /**
     * 将textPrintLine转换为view对象
     *
     * @param context  上下文
     * @param printLine textPrintLine
     * @param printLayout
     * @return 转换后的view对象
     */
    private fun getTextPrintLine(
        context: Context,
        printLine: TextPrintLine,
        printLayout: PrinterLayout
    ): View {
        val textView = TextView(context)
        textView.setPadding(
            textView.paddingLeft,
            textView.paddingTop + printLayout.lineSpace, // 左上右下
            textView.paddingRight,
            textView.paddingBottom + printLayout.lineSpace
        )
        when (printLine.position) {
            0 -> textView.gravity = Gravity.LEFT
            1 -> textView.gravity = Gravity.CENTER
            2 -> textView.gravity = Gravity.RIGHT
        }
        if (printLine.isInvert) {
            // -0x1 is opaque white and -0x1000000 is opaque black, so inverted text prints white
            // on a black band.
            textView.setTextColor(-0x1)
            textView.setBackgroundColor(-0x1000000)
        } else {
            textView.setTextColor(-0x1000000)
            // The non-inverted background is fully transparent.
            textView.setBackgroundColor(0x00000000)
        }
        // The size is taken as raw pixels, so it does not scale with screen density.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, printLine.size.toFloat())
        textView.setLineSpacing(printLayout.lineSpace.toFloat(), 1.0f)
        textView.paint.isAntiAlias = false
        // Assigning paintFlags replaces every flag at once, so only kerning stays set and
        // antialiasing stays off.
        textView.paintFlags = Paint.DEV_KERN_TEXT_FLAG // 关闭次像素渲染
        // Bold and italic are checked together first; otherwise the combined BOLD_ITALIC case
        // would be reduced to bold alone.
        if (printLine.isBold && printLine.isItalic) {
            textView.setTypeface(printLayout.font, Typeface.BOLD_ITALIC)
        } else if (printLine.isBold) {
            textView.setTypeface(printLayout.font, Typeface.BOLD)
        } else if (printLine.isItalic) {
            textView.setTypeface(printLayout.font, Typeface.ITALIC)
        } else {
            textView.setTypeface(printLayout.font, Typeface.NORMAL)
        }
        textView.text = printLine.content
        return textView
    }
}
