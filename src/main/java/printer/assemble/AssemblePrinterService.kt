/*
 * Routes every print operation (text lines, whole receipts, cuts, job finishes and cash drawer
 * pulses) to one of three paths chosen by the brand string: raw ESC/POS bytes for "universal", the
 * Star SDK for "star", and a vendor SDK connection from PrinterService.getBrandConnection for
 * other brands. Universal printers whose address is an IP are sent through PrinterRegistry; others
 * are written through PrinterService.write. Lines printed with printText to a universal LAN
 * printer are not sent at once but collected in pendingData, and only finishPrint with the same
 * address sends and clears them. Vendor SDK receipt jobs and Star cash drawer jobs run on a
 * one-thread coroutine scope, and the "tian_yu_big" brand also paces items with a one-slot queue
 * that a cut's printDone callback releases. Several shared EscPosCommands byte arrays are changed
 * in place at index 2 just before they are written.
 */
package printer.assemble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.view.View
import androidx.core.text.TextUtilsCompat
import byteutil.ByteArrayUtils
import com.blankj.utilcode.util.LanguageUtils
import com.fensaren.data.printer.common_template.CommonPrintType
import com.fensaren.hardware.common.FontStyle
import com.fensaren.hardware.common.QRStyle
import com.fensaren.hardware.common.enums.Align
import com.fensaren.project_common.new_printer.PrinterConnectType
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import com.fensaren.project_common.new_printer.model.PrintDataModel
import com.fensaren.project_common.new_printer.model.PrinterInfoModel
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarConnectionSettings
import printer.escpos.EscPosCommands
import printer.escpos.EscPosEncoder
import util.orFalse
import format.AddressUtils
import java.io.IOException
import java.util.Locale
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import label.PrinterRegistry
import label.TaskIdGenerator
import app.log.LogUtils
import app.printer2.containsArabicOrThai
import app.printer2.CommonPrintModel
import app.printer2.buildCommands
import app.printer2.buildPrintData
import app.printer2.decodeImageBitmap
import app.printer2.getFontMode
import app.printer2.getPrintText
import app.printer2.ReceiptFormatter
import printer.receipt.ReceiptBuilder
import app.printer.StarPrinterManager
import app.printer.PrinterRegistry as StarPrinterRegistry

object AssemblePrinterService {
    var lastPrintTime: Long = 0

    /**
     * Guards only the deviceLocks map in getDeviceLock, so concurrent callers asking for the same
     * address get the same lock object.
     */
    private val lock: Lock = ReentrantLock()
    // Per-device lock map
    private val deviceLocks = mutableMapOf<String, ReentrantLock>()

    // Buffered LAN print data per device, sent on finishPrint
    val pendingData by lazy { mutableMapOf<String, MutableList<ByteArray>>() }

    // Trailer bytes passed with every LAN print job
    private val trailerBytes: ByteArray = ByteArrayUtils.byteArraysToBytes(
        (
            CommonPrintModel(
                content = "[Reprint]",
                scaleWidth = 1,
                scaleHeight = 1,
                align = "center",
                bold = true
            )
        ).buildCommands().toTypedArray()
    )

    // Single-threaded scope for vendor SDK and Star jobs
    private val scope = CoroutineScope(Executors.newFixedThreadPool(1).asCoroutineDispatcher())

    // Tian Yu: single-slot queue pacing the print feed
    private val printQueue = ArrayBlockingQueue<String>(1)

    /**
     * Public IO-dispatcher scope; none of the printing paths in this object launch on it, as they
     * use the one-thread scope instead.
     */
    val ioScope = CoroutineScope(Dispatchers.IO)

    /**
     * Marks the task as complete in the shared status manager; the object is only a pass-through
     * here.
     */
    fun cancelPrint(taskId: String?, printSn: String) {
        printerStatusManager.printComplete(taskId, printSn)
    }

    /**
     * Passes the success flag to printFailRetry; printModels calls it with false before a vendor
     * SDK job prints its first item.
     */
    fun updatePrintStatus(taskId: String?, ifSuccess: Boolean, printSn: String) {
        printerStatusManager.printFailRetry(taskId, ifSuccess, printSn)
    }

    /**
     * Resolved when the object is first used, so it is set before either status method above can
     * run.
     */
    private val printerStatusManager = PrinterStatusManager.instance

    /**
     * Tian Yu printer: prints one model as a line or as two/three columns.
     */
    private fun printTicket(model: CommonPrintModel) {
        // Maps the scale pair to a text size: 0/0 gives 24, 1/1 gives 36, and any other pair, such
        // as 1/0, or a null model gives 30.
        fun sizeFromModel(m: CommonPrintModel?): Int {
            return when {
                m != null && m.scaleWidth == 0 && m.scaleHeight == 0 -> 24
                m != null && m.scaleWidth == 1 && m.scaleHeight == 1 -> 36
                else -> 30
            }
        }

        // Unknown or null values fall back to LEFT here, while buildFontStyle and printModels fall
        // back to CENTER for the same strings.
        fun alignFromStr(align: String?): Align = when (align) {
            "right" -> Align.RIGHT
            "center" -> Align.CENTER
            else -> Align.LEFT
        }

        // Only the Tests type is laid out in columns; every other type reaching here is printed as
        // one line from the model's own fields.
        if (model.type == CommonPrintType.Tests) {
            // Exactly two sub-models select the two-column layout; any other count goes to the
            // three-column branch, which drops sub-models past the third.
            if (model.models.size == 2) {
                // Two-column ticket: each item fontStyle from its own model
                val m0 = model.models[0]
                val m1 = model.models[1]
                val fontStyle0 = FontStyle(
                    textSize = sizeFromModel(m0),
                    bold = m0.bold,
                    strikeThrough = model.strikeThrough,
                    align = alignFromStr(m0.align)
                )
                val fontStyle1 = FontStyle(
                    textSize = sizeFromModel(m1),
                    bold = m1.bold,
                    strikeThrough = model.strikeThrough,
                    align = alignFromStr(m1.align)
                )

                // LEFT-aligned first column: strip trailing spaces only
                val col0 = if (fontStyle0.align == Align.LEFT) {
                    // Left-aligned text keeps its leading spaces, so indentation built into the
                    // content survives; other alignments trim both ends.
                    ReceiptFormatter.trimTrailingWhitespace(m0.content)
                } else {
                    m0.content.trim()
                }
                // The second column is always trimmed on both ends, whatever its alignment.
                val col1 = m1.content.trim()

                // Row weights come straight from the sub-models and set the relative column widths
                // passed to the SDK.
                printColumns(
                    arrayOf(col0, col1),
                    intArrayOf(m0.rowWeight, m1.rowWeight),
                    arrayOf(fontStyle0, fontStyle1),
                    brand = "tian_yu_big"
                )
            } else {
                // Three-column ticket: missing columns print empty
                val m0 = model.models.getOrNull(0)
                // getOrNull lets a short list print blank columns: for two sub-models the third
                // column gets "", weight 1 and a size of 30.
                val m1 = model.models.getOrNull(1)
                val m2 = model.models.getOrNull(2)
                // The first column's bold flag and alignment are read from models[0] directly,
                // while its size and content go through the nullable m0.
                val fontStyle0 = FontStyle(
                    textSize = sizeFromModel(m0),
                    bold = model.models[0].bold,
                    strikeThrough = model.strikeThrough,
                    align = alignFromStr(model.models[0].align)
                )
                // A null first model yields a null col0, which becomes "" in the printColumns call
                // below.
                val content0 = m0?.content
                val col0 = if (fontStyle0.align == Align.LEFT) {
                    content0?.let { ReceiptFormatter.trimTrailingWhitespace(it) }
                } else {
                    content0?.trim()
                }
                val fontStyle1 = FontStyle(
                    textSize = sizeFromModel(m1),
                    bold = (m1?.bold).orFalse(),
                    strikeThrough = model.strikeThrough,
                    align = alignFromStr(m1?.align)
                )
                val fontStyle2 = FontStyle(
                    textSize = sizeFromModel(m2),
                    bold = (m2?.bold).orFalse(),
                    strikeThrough = model.strikeThrough,
                    align = alignFromStr(m2?.align)
                )

                // Missing columns get weight 1, so with only m0 and m1 weighted 2 and 1, the
                // weights sent are 2, 1 and 1.
                printColumns(
                    arrayOf(col0 ?: "", m1?.content?.trim() ?: "", m2?.content?.trim() ?: ""),
                    intArrayOf(m0?.rowWeight ?: 1, m1?.rowWeight ?: 1, m2?.rowWeight ?: 1),
                    arrayOf(fontStyle0, fontStyle1, fontStyle2),
                    brand = "tian_yu_big"
                )
            }
        } else {
            // A non-column model keeps the 24/36/30 size rule but uses the model's own bold,
            // strike-through and alignment.
            val fontStyle = FontStyle(
                textSize = sizeFromModel(model),
                bold = model.bold,
                strikeThrough = model.strikeThrough,
                align = alignFromStr(model.align)
            )
            val text = if (fontStyle.align == Align.LEFT) {
                ReceiptFormatter.trimTrailingWhitespace(model.content)
            } else {
                model.content.trim()
            }

            // The connection may be null; the safe calls then print nothing and no error is
            // raised.
            val proc = PrinterService.getBrandConnection("tian_yu_big")
            // Any SDK failure drops the connection rather than retrying, so the next
            // getBrandConnection call for this brand decides whether to reconnect.
            try {
                proc?.printer?.initLine()
                proc?.printer?.printLine(text, fontStyle)
            } catch (e: Exception) {
                proc?.disconnect()
            }
        }
    }

    /**
     * Multi-column print through the brand's SDK printer.
     */
    fun printColumns(
        strs: Array<String>,
        rowWeight: IntArray,
        style: Array<FontStyle>,
        brand: String,
    ) {
        // Shared by printTicket for "tian_yu_big"; the three arrays must be the same length, one
        // entry per column.
        val proc = PrinterService.getBrandConnection(brand)
        try {
            // initLine is called before each row, the same order printTicket uses for single
            // lines.
            proc?.printer?.initLine()
            proc?.printer?.printColTexts(strs, rowWeight, style)
        } catch (e: Exception) {
            proc?.disconnect()
        }
    }

    /**
     * Sends the alignment command for the following text.
     */
    private fun printAligned(align: String, printerAddress: String, line: String) {
        // Index 2 of the shared alignment command holds the mode: center writes 0x01, right 0x02,
        // anything else 0x00.
        EscPosCommands.alignCommand[2] = when (align) {
            "center" -> 0x01
            "right" -> 0x02
            else -> 0x00
        }
        // The third argument of writeBuffer is the task id, so the caller's line string becomes
        // the task id of this write.
        writeBuffer(EscPosCommands.alignCommand, printerAddress, line)
    }

    /**
     * Opens the Star cash drawer asynchronously on the one-thread scope; the caller returns before
     * the drawer command is sent.
     */
    private fun openStarCashBox(address: String, type: String) {
        scope.launch {
            // An unknown connection type ends the job before the address mutex is taken, so
            // nothing is sent and nothing is locked.
            val interfaceType = when (type) {
                "lan" -> InterfaceType.Lan
                "usb" -> InterfaceType.Usb
                "bluetooth" -> InterfaceType.Bluetooth
                else -> return@launch
            }
            // 按地址加锁 - 确保同一打印机的打印串行化
            val mutex = StarPrinterManager.getMutex(address)
            // The mutex comes from StarPrinterManager by address, so this drawer job and Star
            // print jobs for the same address do not overlap.
            mutex.lock()
            try {
                // Settings pair the interface type with the raw address string the caller passed
                // as deviceSn.
                val settings = StarConnectionSettings(
                    interfaceType,
                    address
                )
                // 使用 StarPrinterRegistry 获取共享的打印机实例
                val printer = StarPrinterRegistry.getPrinter(address, settings)

                // Errors from opening or printing are swallowed, so a drawer that fails to open
                // leaves no log and no status change.
                try {
                    printer.openAsync().await()
                    // Command that opens the cash drawer
                    val commandBuilder = com.starmicronics.stario10.starxpandcommand.StarXpandCommandBuilder()
                    // A document holding only a drawer open action with default parameters; it
                    // prints no text.
                    commandBuilder.addDocument(com.starmicronics.stario10.starxpandcommand.DocumentBuilder().addDrawer(com.starmicronics.stario10.starxpandcommand.DrawerBuilder().actionOpen(com.starmicronics.stario10.starxpandcommand.drawer.OpenParameter())))
                    printer.printAsync(commandBuilder.getCommands()).await()
                } catch (e: Exception) {
                } finally {
                    // Closing runs even after a failed open or print, and the outer finally
                    // releases the mutex even if closing throws.
                    printer.closeAsync().await()
                }
            } finally {
                mutex.unlock()
            }
        }
    }

    /**
     * Sends one ready-made byte buffer; the address decides whether it goes to the LAN registry or
     * to PrinterService.write.
     */
    fun writeBuffer(
        buffer: ByteArray?,
        deviceSn: String = "",
        taskId: String?,
        addPrintWorkTime: Long? = 0L,
        connectType: String = "",
        isRetry: Boolean = false
    ) {
        // An IP address as deviceSn selects the LAN path no matter what connectType the caller
        // gave.
        if (AddressUtils.isIpAddress(deviceSn)) {
            if (buffer != null) {
                // On the LAN path only null is dropped; an empty array is still handed to the
                // registry along with the timestamp.
                PrinterRegistry.sendPrintData(
                    printerInfo = PrinterInfoModel(
                        sn = deviceSn,
                        connectType = PrinterConnectType.lan
                    ),
                    data = PrintDataModel(
                        data = buffer,
                        printerTaskId = taskId,
                        addTimestamp = addPrintWorkTime
                    ),
                    taskId = taskId
                )
            }
            // The LAN path returns here, so none of the logging below applies to LAN writes.
            return
        }
        try {
            // Null and empty buffers are logged, not written, on the non-LAN path.
            if (buffer != null && buffer.isNotEmpty()) {
                // The connection type and retry flag are passed on unchanged; printModels is the
                // only caller in this object that sets them.
                PrinterService.write(buffer, deviceSn, taskId, connectType, isRetry)
            } else {
                // The log holds at most the first 10 bytes in hex, e.g. "0x1B 0x40", or null when
                // the buffer itself is null.
                LogUtils.writeLog("print", mapOf(
                    "func" to "AssemblePrinterService.write",
                    "phase" to "buffer content exception",
                    "deviceSn" to deviceSn,
                    "printerTaskId" to taskId,
                    "printData" to buffer?.take(10)?.joinToString(" ") { "0x%02X".format(it) }
                ), force = true)
            }
        } catch (e: IOException) {
            // Only IOException is caught and logged with force; any other exception from the write
            // reaches the caller.
            LogUtils.writeLog("print", mapOf(
                "func" to "AssemblePrinterService.write",
                "phase" to "IOException",
                "deviceSn" to deviceSn,
                "printerTaskId" to taskId,
                "printData" to buffer?.take(10)?.joinToString(" ") { "0x%02X".format(it) }
            ), force = true)
        }
    }

    @SuppressLint("MissingPermission")
    fun connectDevice(device: BluetoothDevice, ifStart: Boolean = false, callback: (() -> Unit)? = null) {
        // Delegates the Bluetooth connection to PrinterService and passes the optional callback
        // through unchanged.
        PrinterService.connectBluetooth(device, callback)
    }

    /**
     * Cut paper.
     * Universal printers get the cut command; other brands use their SDK.
     */
    fun cutPaper(
        deviceSn: String = "",
        brand: String,
        taskId: String = TaskIdGenerator.newRequestId()
    ) {
        // Universal printers set the cut mode on the encoder, then write the shared cut command as
        // one buffer.
        if (brand == "universal") {
            EscPosEncoder.setCutMode(0x42)
            writeBuffer(EscPosCommands.cutCommand, deviceSn, taskId)
            return
        }
        // "tian_yu_big" does nothing here; in printModels its cut items go through printDone
        // instead.
        when (brand) {
            "tian_yu_big" -> {
                // Tian Yu: no separate cut command
            }
            else -> {
                // A null connection skips the cut silently; an SDK error drops the connection.
                val proc = PrinterService.getBrandConnection(brand)
                if (proc != null) {
                    try {
                        proc.printer?.cutPaper()
                    } catch (e: Exception) {
                        proc.disconnect()
                    }
                }
            }
        }
    }

    /**
     * Finish print job.
     * Universal LAN printers get the buffered data, other universal printers the
     * status command; other brands use their SDK.
     */
    fun finishPrint(
        deviceSn: String = "",
        brand: String,
        taskId: String = TaskIdGenerator.newStatusId()
    ) {
        // The LAN branch is the only place pendingData is sent; printText fills it line by line.
        if (brand == "universal") {
            if (AddressUtils.isIpAddress(deviceSn)) {
                // Entries are sent in the order printText appended them; two lines of 10 and 12
                // bytes go out as one 22-byte array.
                val buffer = pendingData[deviceSn]
                if (buffer != null) {
                    PrinterRegistry.sendPrintData(
                        printerInfo = PrinterInfoModel(
                            sn = deviceSn,
                            connectType = PrinterConnectType.lan
                        ),
                        data = PrintDataModel(
                            data = ByteArrayUtils.byteArraysToBytes(buffer.toTypedArray()),
                            printerTaskId = taskId
                        ),
                        taskId = taskId
                    )
                }
                // The entry is removed even when it was null, so the next printText to this
                // address starts a new job.
                pendingData.remove(deviceSn)
            } else {
                // Index 2 of the shared status query command is set before every write, so an
                // earlier change to that byte is overwritten.
                EscPosCommands.statusQueryCommand[2] = 0x30
                writeBuffer(EscPosCommands.statusQueryCommand, deviceSn, taskId)
            }
        } else {
            val proc = PrinterService.getBrandConnection(brand)
            if (proc != null) {
                try {
                    // The printDone callback is empty here, unlike the "tian_yu_big" cut path in
                    // printModels, which uses it to release the queue.
                    proc.printer?.printDone { }
                } catch (e: Exception) {
                    proc.disconnect()
                }
            }
        }
    }

    /**
     * Code page id for the locale:
     * - tr → 61
     * - th → 26
     * - otherwise 0
     */
    fun getCodePageId(locale: String): Int = when (locale) {
        "tr" -> 61   // Turkish
        "th" -> 26   // Thai
        else -> 0
    }

    /**
     * Charset used to encode text for the locale:
     * - tr → "cp857"
     * - th → "cp874"
     * - otherwise "GBK"
     */
    private fun getCharsetName(locale: String): String = when (locale) {
        "tr" -> "cp857"
        "th" -> "cp874"
        else -> "GBK"
    }

    /**
     * Build the iMin FontStyle from the model's scale, bold, strike and align properties.
     */
    private fun buildFontStyle(item: CommonPrintModel, printWidth: Int): FontStyle {
        // Same size rule as in printTicket: 0/0 gives 24, 1/1 gives 36, any other pair 30; the
        // scales are also passed as ratios.
        val fontSize = when {
            item.scaleWidth == 0 && item.scaleHeight == 0 -> 24
            item.scaleWidth == 1 && item.scaleHeight == 1 -> 36
            else -> 30
        }
        // Unlike printTicket, an unknown or missing alignment gives CENTER here.
        val align = when (item.align) {
            "left" -> Align.LEFT
            "right" -> Align.RIGHT
            else -> Align.CENTER
        }
        // printWidth is the SDK value dispatchPrint receives, not the paper width in millimetres.
        return FontStyle(
            textSize = fontSize,
            wRatio = item.scaleWidth,
            hRatio = item.scaleHeight,
            bold = item.bold,
            strikeThrough = item.strikeThrough,
            align = align,
            printWidth = printWidth
        )
    }

    /**
     * Returns one lock per address, created the first time it is asked for and then reused.
     */
    fun getDeviceLock(deviceSn: String): ReentrantLock {
        lock.withLock {
            // An empty address shares the key "default", so all calls without an address get one
            // common lock.
            val key = if (deviceSn.isEmpty()) "default" else deviceSn
            // Lookup and insert both run inside the global lock, so two threads cannot each create
            // a lock for the same key.
            var deviceLock = deviceLocks[key]
            if (deviceLock == null) {
                deviceLock = ReentrantLock()
                deviceLocks[key] = deviceLock
            }
            return deviceLock
        }
    }

    /**
     * Test items print as one line and Tests items as columns; items of any other type print
     * nothing through this path.
     */
    private fun dispatchPrint(item: CommonPrintModel, printWidth: Int) {
        if (item.type == CommonPrintType.Test) {
            printToImin(
                columns = 1,
                content = arrayOf(item.content),
                fontStyleArray = arrayOf(buildFontStyle(item, printWidth))
            )
        } else if (item.type == CommonPrintType.Tests) {
            // Each sub-model supplies one column's content, style and weight, so all three arrays
            // have the same length.
            printToImin(
                columns = item.models.size,
                content = item.models.map { it.content }.toTypedArray(),
                fontStyleArray = item.models.map { buildFontStyle(it, printWidth) }.toTypedArray(),
                rowWeight = item.models.map { it.rowWeight }.toIntArray()
            )
        }
    }

    /**
     * Single or multi-column print for the imin SDK.
     */
    private fun printToImin(
        columns: Int = 1,
        content: Array<String>,
        fontStyleArray: Array<FontStyle>,
        rowWeight: IntArray = intArrayOf(0),
    ) {
        // All iMin output goes through the "imin" connection, whatever address the caller had.
        val proc = PrinterService.getBrandConnection("imin")
        // More than one column uses printColTexts; otherwise only the first content and first
        // style are printed.
        if (columns > 1) {
            try {
                proc?.printer?.printColTexts(content, rowWeight, fontStyleArray)
            } catch (e: Exception) {
                proc?.disconnect()
            }
        } else {
            try {
                proc?.printer?.printLine(content.first(), fontStyleArray.first())
            } catch (e: Exception) {
                proc?.disconnect()
            }
        }
    }

    /**
     * Delegates the check to PrinterService with the address and brand unchanged.
     */
    fun isDeviceConnected(deviceAddress: String?, brand: String): Boolean {
        return PrinterService.isConnected(deviceAddress, brand)
    }

    /**
     * Check if the app is running in an RTL (right-to-left) layout direction,
     * or the language is Hebrew or Arabic.
     */
    fun isRightToLeft(): Boolean {
        // The layout direction comes from the JVM default locale, which can differ from the
        // language read by isArabic and isHebrew.
        val direction = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault())
        // Because both language checks return true on an exception, a failed language lookup makes
        // this true as well.
        return direction == View.LAYOUT_DIRECTION_RTL
                || isHebrew()
                || isArabic()
    }

    /**
     * Check if the current language is Arabic; true if it cannot be read.
     */
    fun isArabic(): Boolean {

        // Uses the language set with LanguageUtils if one was applied, otherwise the app context
        // language; "ar" and "ar-EG" style codes both match.
        return try {
            if(LanguageUtils.isAppliedLanguage()) {
                LanguageUtils.getAppliedLanguage().language
            } else {
                LanguageUtils.getAppContextLanguage().language
            }.lowercase(Locale.getDefault()).startsWith("ar")
        } catch (e: Exception) {
            // A failed lookup counts as Arabic, which sends universal receipts down the bitmap
            // path in printModels.
            true
        }
    }

    /**
     * Check if the current language is Hebrew; true if it cannot be read.
     */
    fun isHebrew(): Boolean {
        // Same lookup order as isArabic, but only the prefix "iw" matches; a language code of "he"
        // does not.
        return try {
            if(LanguageUtils.isAppliedLanguage()) {
                LanguageUtils.getAppliedLanguage().language
            } else {
                LanguageUtils.getAppContextLanguage().language
            }.lowercase(Locale.getDefault()).startsWith("iw")
        } catch (_: Exception) {
            // As with isArabic, a failed lookup counts as Hebrew.
            true
        }
    }

    /**
     * Opens the cash drawer for the brand; connectType is used only on the Star path.
     */
    fun openCashBox(
        deviceSn: String = "",
        brand: String,
        taskId: String = TaskIdGenerator.newRequestId(),
        connectType:String
    ) {
        if(brand == "universal"){
            // Universal printers get two pulses, first with argument 0 and then with argument 1,
            // each written as its own buffer with the same task id.
            writeBuffer(EscPosEncoder.cashBoxPulse(0, 60, 255), deviceSn, taskId)
            writeBuffer(EscPosEncoder.cashBoxPulse(1, 60, 255), deviceSn, taskId)
            return
        }
        when (brand) {
            "star" -> {
                // For Star the device address and connection type go to the async helper, and this
                // call returns before the drawer opens.
                openStarCashBox(deviceSn, connectType)
            }
            else -> {
                // Other brands use the SDK openCash; a null connection does nothing and an error
                // drops the connection.
                val proc = PrinterService.getBrandConnection(brand)
                try {
                    proc?.printer?.openCash()
                } catch (e: Exception) {
                    proc?.disconnect()
                }
            }
        }
    }

    /**
     * Print a single text line with encoding support.
     *
     * Universal printers: initialize, set alignment, optional bold, encoded text
     * and line feed; LAN printers buffer the bytes until finishPrint.
     * iMin printers: one or more columns split by "~!!split!!~".
     * Other brands: one SDK line.
     *
     * @param content the text to print
     * @param locale the locale string for encoding selection
     * @param fontWidth font width scaling (0=normal, 1=double)
     * @param fontHeight font height scaling (0=normal, 1=double)
     * @param align text alignment (left/center/right)
     * @param deviceSn target printer address
     * @param brand printer brand for routing
     * @param paperType paper type
     */
    fun printText(
        content: String,
        locale: String,
        fontWidth: Int,
        fontHeight: Int,
        align: String,
        bold: Boolean,
        deviceSn: String = "",
        brand: String,
        paperType: String,
        columnCount: Int, widthMode: Int,taskId:String
    ) {
        // Universal printers build raw ESC/POS here; the LAN branch queues bytes and the other
        // branch writes each command at once.
        if(brand == "universal"){
            if (AddressUtils.isIpAddress(deviceSn)) {
                val bufferList = mutableListOf<ByteArray>()
                // Every queued line starts with the init command, followed by the alignment for
                // that line.
                bufferList.add(EscPosCommands.initCommand)
                // The shared alignment array is changed in place, but it is copied into one array
                // by byteArraysToBytes before this call returns.
                EscPosCommands.alignCommand[2] = when (align) {
                    "center" -> 0x01
                    "right" -> 0x02
                    else -> 0x00
                }
                bufferList.add(EscPosCommands.alignCommand)
                // Charset and code page are chosen from the same locale: "tr" gives cp857 with 61,
                // "th" gives cp874 with 26, anything else GBK with 0.
                val charset = getCharsetName(locale)
                val cpId = getCodePageId(locale)
                // Apply bold emphasis if requested
                if (bold) {
                    EscPosCommands.boldCommand[2] = 0x01
                    bufferList.add(EscPosCommands.boldCommand)
                }
                // A null result from the encoder leaves the line with no text, but the init,
                // alignment and line feed are still queued.
                val bytes = EscPosEncoder.encodeText(content, charset, cpId, fontWidth, fontHeight, 0)
                if (bytes != null){
                    bufferList.add(bytes)
                }
                bufferList.add(EscPosCommands.lineFeedCommand)

                // Each call adds one combined array per line; pendingData is only sent and cleared
                // by finishPrint.
                if(pendingData.containsKey(deviceSn)){
                    pendingData[deviceSn]?.add(
                        ByteArrayUtils.byteArraysToBytes(bufferList.toTypedArray()
                        )
                    )
                } else {
                    pendingData[deviceSn] = mutableListOf(
                        ByteArrayUtils.byteArraysToBytes(bufferList.toTypedArray()
                        )
                    )
                }

            } else {
                // Step 1: initialize printer
                writeBuffer(EscPosCommands.initCommand, deviceSn, "${taskId}1")

                // Step 2: set alignment
                printAligned(align, deviceSn, "${taskId}2")
                // Same charset and code page pair as the LAN branch above.
                val charset = getCharsetName(locale)
                val cpId = getCodePageId(locale)

                // Apply bold emphasis if requested
                var nextLine = 2
                // Task ids get a step suffix: with taskId "T" and bold set, the writes use T1, T2,
                // T3, T4 and T5; without bold, T1 to T4.
                if (bold) {
                    EscPosCommands.boldCommand[2] = 0x01
                    writeBuffer(EscPosCommands.boldCommand, deviceSn, "${taskId}${++nextLine}")
                }

                // Step 3: encoded text with size scaling
                val bytes = EscPosEncoder.encodeText(content, charset, cpId, fontWidth, fontHeight, 0)
                // A null or empty encoding is logged by writeBuffer and not written, while the
                // line feed that follows is still sent.
                writeBuffer(bytes, deviceSn, "${taskId}${++nextLine}")

                // Step 4: feed line
                writeBuffer(EscPosCommands.lineFeedCommand, deviceSn, "${taskId}${++nextLine}")
            }

            return
        }
        // For iMin, columns come from splitting the content on "~!!split!!~" only when columnCount
        // is above 1.
        if (brand == "imin") {
            val content = if(columnCount > 1){
                content.split("~!!split!!~").toTypedArray()
            } else arrayOf(content)
            // One style per requested column, so columnCount, not the number of split pieces, sets
            // the style count.
            val fontStyle = mutableListOf<FontStyle>()
            // Size follows the 24/36/30 rule, and the align parameter is ignored: alignment comes
            // from the column's position.
            for (i in 0 until columnCount) {
                fontStyle.add(
                    FontStyle(
                        textSize = when {
                            fontWidth == 0 && fontHeight == 0 -> 24
                            fontWidth == 1 && fontHeight == 1 -> 36
                            else -> 30
                        },
                        wRatio = fontWidth,
                        hRatio = fontHeight,
                        bold = bold,
                        align = when {
                            // One column is centered; otherwise the first is LEFT, the last RIGHT
                            // and any in between CENTER, e.g. LEFT, CENTER, RIGHT for three.
                            columnCount == 1 -> Align.CENTER
                            i == 0 -> Align.LEFT
                            i == columnCount - 1 -> Align.RIGHT
                            else -> Align.CENTER
                        },
                        printWidth = if (widthMode == 0) 1 else 0
                    )
                )
            }
            // No row weights are passed, so printToImin uses its default single weight of 0.
            printToImin(columnCount, content, fontStyle.toTypedArray())
        } else {
            // Other brands get one SDK line; an align value other than "left" or "right" gives
            // CENTER.
            val proc = PrinterService.getBrandConnection(brand)

            val alignEnum = when (align) {
                "left" -> Align.LEFT
                "right" -> Align.RIGHT
                else -> Align.CENTER
            }
            // No text size or print width is given, so the SDK defaults for those apply.
            val fontStyle = FontStyle(
                wRatio = fontWidth,
                hRatio = fontHeight,
                bold = bold,
                align = alignEnum
            )
            // initLine comes before printLine, as in printTicket; any error drops the connection.
            try {
                proc?.printer?.initLine()
                proc?.printer?.printLine(content, fontStyle)
            } catch (e: Exception) {
                proc?.disconnect()
            }
        }
    }

    /**
     * Print models to the printer.
     *
     * Universal printers: builds the command bytes (text or bitmap) and sends them
     * over LAN or writes them directly.
     * Star printers: handled by StarPrinterManager.
     * Other brands: iterates models, calls vendor SDK printLine/printQR/printBitmap/cutPaper.
     *
     * @param models list of CommonPrintModel to print
     * @param deviceSn target printer address
     * @param brand printer brand for routing
     * @param printWidth 0 for 58mm paper, otherwise 80mm
     * @param connectType connection type; "lan" sends through PrinterRegistry
     * @param shopId shop ID
     * @param orderId order ID for LAN printing
     * @param taskId print task ID
     */
    fun printModels(
        models: List<CommonPrintModel>,
        deviceSn: String = "",
        brand: String,
        printWidth: Int = 0,
        connectType: String,
        shopId: String = "",
        orderId: String = "",
        subOrderId: String = "",
        taskId: String? = "",
        addPrintWorkTime: Long? = 0L,
        isRetry: Boolean = false,
        printMode: String = "text",
        printerResolution: String = "180dpi",
        manuallyPaperWidthPx: Int = 0
    ) {
        // Universal printers render the whole job to one byte array before anything is sent.
        if (brand == "universal") {
            // Test items are checked on their own content, other types on their sub-models; any
            // non-blank arStr also counts.
            val hasArabicOrThai = models.any { item ->
                if (item.type != CommonPrintType.Test) {
                    item.models.any { m ->
                        m.content.containsArabicOrThai() || !m.arStr.isNullOrBlank()
                    }
                } else {
                    item.content.containsArabicOrThai() || !item.arStr.isNullOrBlank()
                }
            }
            // Bitmap mode, Arabic/Thai content and Arabic/Hebrew languages use the bitmap pipeline
            val wantBitmap = printMode == "bitmap"
            // Bitmap mode, Arabic or Thai text, or an Arabic or Hebrew app language each select
            // ReceiptBuilder; all other jobs use the text builder.
            val data = if (wantBitmap || hasArabicOrThai || isArabic() || isHebrew()) {
                // printWidth 0 selects 58 mm paper and any other value 80 mm; the RTL flag sets
                // the layout direction of the rendered image.
                ReceiptBuilder.buildPrintData(
                    models,
                    paperWidth = if (printWidth == 0) 58 else 80,
                    isRight = isRightToLeft(),
                    printerResolution = printerResolution,
                    manuallyPaperWidthPx = manuallyPaperWidthPx,
                )
            } else {
                // The text builder gets the same paper width rule and returns byte chunks that are
                // joined into one array.
                ByteArrayUtils.byteArraysToBytes(
                    models.buildPrintData(
                        paperWidth = if (printWidth != 0) 80 else 58,
                        printerResolution = printerResolution,
                        manuallyPaperWidthPx = manuallyPaperWidthPx,
                    ).toTypedArray()
                )
            }
            // Only the "lan" connection type goes to the registry; every other value, including an
            // IP address typed as another type, goes to writeBuffer.
            when (connectType) {
                "lan" -> {
                    // The LAN job carries the order ids, the trailer bytes as copyData and
                    // isPrintContent, which is false for an empty model list.
                    PrinterRegistry.sendPrintData(
                        PrinterInfoModel(
                            sn = deviceSn,
                            connectType = PrinterConnectType.lan,
                            shopId = shopId
                        ),
                        PrintDataModel(
                            orderId = orderId,
                            subOrderId = subOrderId,
                            data = data,
                            isPrintContent = models.isNotEmpty(),
                            printerTaskId = taskId,
                            addTimestamp = addPrintWorkTime,
                            copyData = trailerBytes
                        ),
                        taskId = taskId
                    )
                }
                else -> {
                    // Logs the first 10 bytes of the rendered data before writing, without force,
                    // unlike the error logs in writeBuffer.
                    LogUtils.writeLog("print", mapOf(
                        "func" to "AssemblePrinterService.write",
                        "phase" to "ready to write",
                        "orderId" to orderId,
                        "subOrderId" to subOrderId,
                        "deviceSn" to deviceSn,
                        "printerTaskId" to taskId,
                        "printData" to data?.take(10)?.joinToString(" ") { "0x%02X".format(it) }
                    ))
                    // writeBuffer still checks the address, so an IP deviceSn is sent to the LAN
                    // registry even here.
                    writeBuffer(data, deviceSn, taskId, connectType = connectType, isRetry = isRetry)
                }
            }
        } else {
            // Star printers are handled by StarPrinterManager
            if (brand == "star") {
                // Star jobs are queued by StarPrinterManager and do not use the one-thread scope
                // or the status update below.
                StarPrinterManager.printWithQueue(
                    models = models.toMutableList(),
                    deviceSn = deviceSn,
                    printWidth = printWidth,
                    connectType = connectType,
                    printId = taskId,
                    printerResolution = printerResolution,
                    manuallyWidth = manuallyPaperWidthPx,
                )
                // Returning here keeps Star jobs out of the vendor SDK loop.
                return
            }
            // Vendor SDK brands print on the single-threaded scope;
            // Tian Yu is paced by the single-slot queue.
            scope.launch {
                updatePrintStatus(taskId, false, deviceSn)
                // One connection is fetched for the whole job; if it is null, every item in the
                // loop does nothing.
                val proc = PrinterService.getBrandConnection(brand)

                // Items print in list order, so a Cut item ends the text printed before it.
                for (item in models) {
                    when (item.type) {
                        CommonPrintType.Cut -> {
                            try {
                                // The "tian_yu_big" cut puts a token in the one-slot queue, and
                                // the printDone callback removes it once the printer reports the
                                // job done.
                                if (brand == "tian_yu_big") printQueue.add("")
                                proc?.printer?.printDone {
                                    if (brand == "tian_yu_big") printQueue.clear()
                                }
                                // Only brands other than "tian_yu_big" get an explicit cut after
                                // printDone.
                                if (brand != "tian_yu_big") {
                                    proc?.printer?.cutPaper()
                                }
                            } catch (e: Exception) {
                                proc?.disconnect()
                            }
                        }
                        CommonPrintType.QRCode -> {
                            // iMin takes the QR size from the model's font mode; other brands use
                            // a fixed 256 for width and height.
                            val fontSize =
                                if (brand == "imin") item.getFontMode() else 256
                            val align = when (item.align) {
                                "left" -> Align.LEFT
                                "right" -> Align.RIGHT
                                else -> Align.CENTER
                            }
                            val qrStyle = QRStyle(
                                width = fontSize,
                                height = fontSize,
                                align = align,
                            )
                            try {
                                proc?.printer?.printQR(item.content, qrStyle)
                            } catch (e: Exception) {
                                proc?.disconnect()
                            }
                        }
                        CommonPrintType.Image -> {
                            // An image that fails to decode is skipped without a log.
                            val bmp = item.decodeImageBitmap()
                            if (bmp != null) {
                                // Width is fixed at 256 and the height keeps the aspect ratio,
                                // rounded up to a multiple of 8: a 500x333 image gives 170, then
                                // 176.
                                val imageWidth = 256
                                val imageHeight =
                                    (bmp.height * imageWidth / bmp.width + 7) / 8 * 8
                                val align = when (item.align) {
                                    "left" -> Align.LEFT
                                    "right" -> Align.RIGHT
                                    else -> Align.CENTER
                                }
                                // QRStyle is reused to carry the bitmap's size and alignment.
                                val imageStyle = QRStyle(
                                    align = align,
                                    width = imageWidth,
                                    height = imageHeight,
                                )
                                try {
                                    proc?.printer?.printBitmap(bmp, imageStyle)
                                } catch (e: Exception) {
                                    proc?.disconnect()
                                }
                            }
                        }
                        else -> {
                            // Tian Yu: while a job is pending, wait up to 5 seconds for the
                            // single-slot queue; on timeout the queue is cleared and the item skipped.
                            if (brand == "tian_yu_big") {
                                // While the slot holds a cut's token, offer waits up to 5 seconds
                                // for printDone to clear it and, on success, fills the slot again.
                                if (printQueue.isNotEmpty()) {
                                    if (printQueue.offer("", 5, TimeUnit.SECONDS)) {
                                        printTicket(item)
                                    } else {
                                        // On timeout the queue is cleared and this item is not
                                        // printed, so the next text item prints without waiting.
                                        printQueue.clear()
                                    }
                                } else {
                                    printTicket(item)
                                }
                            } else {
                                if (brand == "imin") {
                                    // The iMin SDK width value is the inverse of printWidth: 0 (58
                                    // mm) passes 1, and any other value passes 0.
                                    dispatchPrint(
                                        item,
                                        printWidth = if (printWidth != 0) 0 else 1
                                    )
                                } else {
                                    // Determine align from model
                                    val itemAlign = when (item.align) {
                                        "left" -> Align.LEFT
                                        "right" -> Align.RIGHT
                                        else -> Align.CENTER
                                    }
                                    // Other brands use the model's scales as ratios with no text
                                    // size, and getPrintText supplies the line to print.
                                    val fontStyle = FontStyle(
                                        wRatio = item.scaleWidth,
                                        hRatio = item.scaleHeight,
                                        bold = item.bold,
                                        strikeThrough = item.strikeThrough,
                                        align = itemAlign
                                    )
                                    try {
                                        proc?.printer?.initLine()
                                        proc?.printer?.printLine(item.getPrintText(), fontStyle)
                                    } catch (e: Exception) {
                                        proc?.disconnect()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
