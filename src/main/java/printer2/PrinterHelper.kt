/*
 * Formats receipt text, sends it to printers, and decides which connected printers should print a
 * receipt. The row helpers size their columns from paperWidth, which is 48 when no printer entity
 * is given. For the "imin" and "tian_yu_big" brand values they hand columns to the printer
 * service; for other brands they build space-padded lines with displayWidth and appendPadding and
 * emit each line through printText. getPrintCount gathers printers, copy counts and kitchen
 * settings through the connection helpers before calling onPrint for each. The tag helpers map
 * order and receipt values to receipt type labels.
 */
package printer2

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice

import app.printer2.ReceiptFormatter

import com.blankj.utilcode.util.LanguageUtils
import com.imin.library.IminSDKManager
import com.fensaren.export_db.entity.CustomData
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.getMaxPaperWidth
import com.fensaren.hardware.common.FontStyle
import com.fensaren.hardware.common.enums.Align
import com.fensaren.project_common.new_printer.PrinterConnectType
import com.fensaren.project_common.new_printer.model.PrinterInfoModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

import label.PrinterRegistry
import label.TaskIdGenerator
import printer.assemble.AssemblePrinterService
import printer.assemble.BluetoothHelper
import printer.assemble.PrinterService

/**
 * Stateless singleton: every method works only on its arguments and on the shared printer services
 * it calls.
 */
object PrinterHelper {

    //序号 菜品名称  数量    金额
    fun printItemRow(
        name: String,
        num: String,
        price: String,
        suffix: String = "",
        nameRatio: Double = 0.53,
        numRatio: Double = 0.16,
        priceRatio: Double = 0.31,
        bold: Boolean = false,
        fontWidth: Int=0,
        fontHeight: Int=0,
        deviceSn: String,
        printerEntity: PrinterEntity? = null
    ) {
        // A null entity falls back to brand "universal", width mode 0 and a 48-column layout.
        val printerBrand = printerEntity?.printer_brand?:"universal"
        val maxPaperWidth = printerEntity?.print_width?:0
        val maxPaperWidth48PXW = paperWidth(printerEntity)
        // With a 48-column paper the ratios give name 25, num 7 and price 14 columns (truncated
        // from 25.44, 7.68 and 14.88), 46 in total.
        val nameMaxWidth = (maxPaperWidth48PXW * nameRatio).toInt()
        val numMaxWidth = (maxPaperWidth48PXW * numRatio).toInt()
        var priceMaxWidth = (maxPaperWidth48PXW * priceRatio).toInt()
        // For "imin" the three cells are joined with a separator marker, and the column split is
        // left to the service through columnCount and the raw print_width.
        if (printerBrand == "imin") {
            val content = name + "~!!split!!~" + num + "~!!split!!~" + price
            printText(
                content,
                fontWidth,
                fontHeight,
                "left",
                bold,
                deviceSn,
                printerBrand,
                printerEntity?.printer_mode?:"text",
                columnCount = 3,
                maxPaperWidth= maxPaperWidth
            )
            return
        } else if (printerBrand == "tian_yu_big") {
            val fontStyle = FontStyle(
                wRatio = fontWidth,
                hRatio = fontHeight,
                align = Align.LEFT,
                bold = bold
            )
            val fontStyle2 = FontStyle(
                wRatio = fontWidth,
                hRatio = fontHeight,
                align = Align.CENTER,
                bold = bold
            )
            val fontStyle3 = FontStyle(
                wRatio = fontWidth,
                hRatio = fontHeight,
                align = Align.RIGHT,
                bold = bold
            )
            AssemblePrinterService.printColumns(
                arrayOf(name, num, price),
                intArrayOf(nameMaxWidth, numMaxWidth, priceMaxWidth),
                arrayOf(fontStyle, fontStyle2, fontStyle3),
                printerBrand
            )
            return
        } else if (printerBrand == "tian_yu") {
            // The "tian_yu" brand gets one column less for the price, so its first row is one
            // character narrower.
            priceMaxWidth--
        }
        // Captures the leading whitespace of name as its indent; an all-whitespace name keeps the
        // whole string as padding.
        var padding = name
        for (index in name.indices) {
            if (!name[index].isWhitespace()) {
                padding = name.subSequence(0, index).toString()
                break
            }
        }
        // The indent length plus the suffix length is passed to wrapText along with the name
        // column width.
        var paddingLen = padding.length+suffix.length
        val nameList = ReceiptFormatter.wrapText(name, false, nameMaxWidth, paddingLen)
        val firstRow = StringBuilder()
        if (nameList.isNotEmpty()) {
            // Takes the first wrapped line out, so the later loop prints only the continuation
            // lines.
            val firstLine = nameList.removeFirst()
            firstRow.append(firstLine)
            appendPadding(nameMaxWidth, displayWidth(firstLine), firstRow)
        }
        // The num cell is a space plus num, padded to numMaxWidth in total; that is why the pad
        // target is numMaxWidth - 1. Example: name "Fried rice" (10) gets 15 spaces, " 2" gets 5,
        // then 9 spaces precede "12.00", giving 25+7+14 = 46 columns.
        firstRow.append(" " + num)
        appendPadding(numMaxWidth - 1, displayWidth(num), firstRow)
        // Padding goes before the price, so the price is right-aligned within its column.
        appendPadding(priceMaxWidth, displayWidth(price), firstRow)
        firstRow.append(price)
        // 打印首行（菜品名称、数量和价格）
        printText(
            firstRow.toString(),
            fontWidth = fontWidth,
            fontHeight = fontHeight,
            bold = bold,
            deviceSn = deviceSn,
            brand = printerBrand,
            paperType = printerEntity?.printer_mode?:"text"
        )

        // Continuation lines carry no num or price. The suffix, when present, is put in front of
        // each of them.
        for (n in nameList) {
            var itemName = n
            // 打印菜品名称
            if (suffix.isNotEmpty()) {
                itemName = suffix + itemName
            }
            printText(
                itemName,
                fontWidth = fontWidth,
                fontHeight = fontHeight,
                bold = bold,
                deviceSn = deviceSn,
                brand = printerBrand,
                paperType = printerEntity?.printer_mode?:"text"
            )
        }

    }

    /**
     * 打印两列对齐的行（左侧文本 + 右侧价格），支持自动换行
     * 左侧长度 = 纸宽 * 0.58 个字符
     * 当左侧文本超过限制时自动换行，右侧金额只显示在第一行
     * @param left 左侧文本（如菜品名称）
     * @param right 右侧文本（如价格）
     * @param bold 是否加粗
     * @param fontWidth 字体宽度
     * @param fontHeight 字体高度
     * @param deviceSn 打印机设备编号
     * @param printerEntity 打印机实体
     */

    fun printTwoColumnRow(
        left: String,
        right: String,
        bold: Boolean = false,
        fontWidth: Int = 0,
        fontHeight: Int = 0,
        deviceSn: String,
        printerEntity: PrinterEntity? = null
    ) {
        // A row whose two sides are both blank prints nothing at all.
        if (left.isBlank() && right.isBlank()) return
        val printerBrand = printerEntity?.printer_brand?:"universal"
        val maxPaperWidth = printerEntity?.print_width?:0
        var maxPaperWidth48PXW = paperWidth(printerEntity)
        // 计算左列的字符宽度
        val leftWidth = (maxPaperWidth48PXW * 0.58).toInt()  // 左侧占58%宽度

        if (printerBrand == "imin") {
            val content = left + "~!!split!!~" + right
            printText(
                content,
                fontWidth,
                fontHeight,
                "left",
                bold,
                deviceSn,
                printerBrand,
                printerEntity?.printer_mode?:"text",
                columnCount = 2,
                maxPaperWidth= maxPaperWidth
            )
            return
        } else if (printerBrand == "tian_yu_big") {
            val leftStyle = FontStyle(
                wRatio = fontWidth, hRatio = fontHeight,
                align = Align.LEFT, bold = bold
            )
            val rightStyle = FontStyle(
                wRatio = fontWidth, hRatio = fontHeight,
                align = Align.RIGHT, bold = bold
            )
            // For "tian_yu_big" fixed weights 28 and 48 are used instead of paper-derived widths.
            AssemblePrinterService.printColumns(
                strs = arrayOf(left, right),
                rowWeight = intArrayOf(28, 48),
                style = arrayOf(leftStyle, rightStyle),
                brand = printerBrand
            )
            return
        } else if (printerBrand == "tian_yu") {
            // For "tian_yu" the right text ends one column earlier (47 on 48-column paper).
            maxPaperWidth48PXW--
        }
        // 计算左侧文本的前导空格（用于后续行的对齐）
        var padding = left
        for (index in left.indices) {
            if (!left[index].isWhitespace()) {
                padding = left.subSequence(0, index).toString()
                break
            }
        }

        // 将左侧文本按宽度换行
        val leftWrapped = ReceiptFormatter.wrapText(left, false, leftWidth, padding.length)

        val firstLineBuilder = StringBuilder()
        if (leftWrapped.isNotEmpty()) {
            val firstLine = leftWrapped.removeFirst()
            firstLineBuilder.append(firstLine)
            // 填充空格，使右侧文本靠右对齐
            appendPadding(maxPaperWidth48PXW, displayWidth(firstLine) + displayWidth(right), firstLineBuilder)
        }

        // 在左侧文本后追加右侧文本
        firstLineBuilder.append(right)

        // 打印第一行
        printText(
            firstLineBuilder.toString(),
            fontWidth = fontWidth,
            fontHeight = fontHeight,
            bold = bold,
            deviceSn = deviceSn,
            brand = printerBrand,
            paperType = printerEntity?.printer_mode?:"text"
        )

        // 打印左侧文本的后续行
        for (line in leftWrapped) {
            printText(
                line,
                fontWidth = fontWidth,
                fontHeight = fontHeight,
                bold = bold,
                deviceSn = deviceSn,
                brand = printerBrand,
                paperType = printerEntity?.printer_mode?:"text"
            )
        }
    }

    /**
     * 确保打印机已连接并在连接成功后执行回调
     * @param printerEntity 打印机实体
     * @param onConnected 打印机连接成功后的回调
     */
    fun ensureConnected(printerEntity: PrinterEntity,onConnected: () -> Unit) {
        // Only the "universal" brand with lan, usb or bluetooth type gets a connection attempt.
        // onConnected runs at once when the printer is already connected, otherwise only from the
        // connect call's success callback.
        if (printerEntity.printer_type=="lan" && printerEntity.printer_brand=="universal"){
            if (!PrinterRegistry.isConnected(printerEntity.sn)){
                // Connects without forcing a reconnect; a failure is ignored, so onConnected
                // simply never runs.
                PrinterRegistry.connectAndNotify(
                    printerInfo = PrinterInfoModel(
                        sn = printerEntity.sn,
                        connectType = PrinterConnectType.lan,
                        brandName = printerEntity.printer_brand,
                    ),
                    forceReconnect = false,
                    onSuccess = { onConnected() },
                    onFail = {}
                )
            } else {
                onConnected()
            }
        }else if (printerEntity.printer_type=="usb" && printerEntity.printer_brand=="universal"){
            if (AssemblePrinterService.isDeviceConnected(printerEntity.sn, printerEntity.printer_brand)) {
                onConnected()
            } else {
                PrinterService.connectPrinter(printerEntity, onSuccess = {
                    onConnected()
                })
            }
        }else if (printerEntity.printer_type=="bluetooth" && printerEntity.printer_brand=="universal"){
            if (AssemblePrinterService.isDeviceConnected(printerEntity.sn, printerEntity.printer_brand)) {
                onConnected()
            } else {
                // Picks the bonded device whose address equals the printer sn. It disconnects that
                // sn first, then reconnects. When no bonded device matches, onConnected is never
                // called.
                BluetoothHelper.getBondedDevices()?.forEach { device->
                    if (device.address==printerEntity.sn){
                        PrinterService.disconnect(printerEntity.sn)
                        PrinterService.connectBluetooth(device, onSuccess = {
                            onConnected()
                        })
                    }
                }
            }
        }else{
           // Other brands are never connected here; onConnected runs only if the device already
           // reports as connected.
           if (AssemblePrinterService.isDeviceConnected(printerEntity.sn, printerEntity.printer_brand)) {
                onConnected()
            }
        }

    }

    /**
     * Starts a Bluetooth connection for each device not yet connected under brand "universal",
     * passing callback as the success handler. Already connected devices are skipped without
     * calling it.
     */
    fun connectDevices(devices: List<BluetoothDevice>,callback:()->Unit) {
        devices.forEach {
            if (!AssemblePrinterService.isDeviceConnected(it.address, "universal")) {
                connectBluetoothDevice(device = it, onConnected = callback)
            }
        }
    }

    /**
     * Runs on the IO dispatcher and is throttled by the shared
     * AssemblePrinterService.lastPrintTime. A call within 5000 ms of the stored time returns
     * without connecting, and each call that proceeds resets the time.
     */
    @SuppressLint("MissingPermission")
    suspend fun autoConnectPrinter(
        printerList: List<PrinterEntity>,
        onFailed: () -> Unit,
    ) {
        withContext(Dispatchers.IO) {
            val current = System.currentTimeMillis()
            if (current - AssemblePrinterService.lastPrintTime < 5_000L) {
                return@withContext
            }
            AssemblePrinterService.lastPrintTime = System.currentTimeMillis()
            if (BluetoothHelper.isBluetoothEnabled() && BluetoothHelper.hasBluetoothPermissions()) {
                val devices = mutableListOf<BluetoothDevice>()
                if (printerList.isNotEmpty()) {
                    // Collects bonded Bluetooth devices whose address matches a "universal"
                    // bluetooth receipt printer's sn. This step runs only when Bluetooth is
                    // enabled and permissions are granted.
                    BluetoothHelper.getBondedDevices()?.forEach { device ->
                        printerList.forEach {
                            if (it.printer_command_type == "universal_receipt" && it.sn == device.address && it.printer_type == "bluetooth" && it.printer_brand == "universal") {
                                devices.add(device)
                            }
                        }
                    }
                    if (devices.isNotEmpty()) {
                        connectDevices(devices, onFailed)
                    }
                }


            }
            // Brand-specific receipt printers connect by brand name, one call per matching entry,
            // with brand "star" excluded. This and the USB loop below run whether or not the
            // Bluetooth step ran.
            printerList.forEach {
                if (it.printer_command_type == "universal_receipt" && it.printer_brand != "universal" && it.printer_brand != "star") {
                    PrinterService.connectBrand(it.printer_brand, onFailed)
                }
            }
            printerList.forEach {
                if (it.printer_command_type == "universal_receipt" && it.printer_brand == "universal" && it.printer_type == "usb") {
                    PrinterService.connectPrinter(it)
                }
            }
        }
    }

    /**
     * Unlike ensureConnected, this never tries to connect; a disconnected printer just skips the
     * callback.
     */
    fun runIfConnected(printerEntity: PrinterEntity, onConnected: () -> Unit) {
        if (AssemblePrinterService.isDeviceConnected(printerEntity.sn, printerEntity.printer_brand)) {
            onConnected()
        }
    }

    fun connectBluetoothDevice(
        device: BluetoothDevice,
        onConnected: (() -> Unit)? = null,
        onFailed: (() -> Unit)? = null
    ) {
        // Forwards both optional callbacks to connectBluetooth by position, with onFailed before
        // onConnected.
        PrinterService.connectBluetooth(device, onFailed, onConnected)
    }

    /**
     * 重置打印机，通常在打印完成后调用
     * @param deviceSn 打印机设备编号
     * @param brand 打印机品牌
     */
    fun resetPrinter(deviceSn: String,brand: String) {
        AssemblePrinterService.cutPaper(deviceSn,brand)
    }

    /**
     * 打印文本内容
     * @param content 要打印的文本
     * @param fontWidth 字体宽度
     * @param fontHeight 字体高度
     * @param align 文本对齐方式 ("left", "center", "right")
     * @param bold 是否加粗
     * @param deviceSn 打印机设备编号
     * @param brand 打印机品牌
     * @param paperType 打印模式
     */
    fun printText(
        content: String,
        fontWidth: Int = 0,
        fontHeight: Int = 0,
        align: String = "left",
        bold: Boolean = false,
        deviceSn: String,
        brand: String,
        paperType: String,
        columnCount: Int = 1,
        maxPaperWidth: Int = 0
    ) {
        // Empty content is dropped. A single space is not empty, which is what lets feedPaper
        // print blank lines.
        if (content.isNotEmpty()) {
            val normalizedText = normalizeSpaces(content)
            // 尝试获取系统语言
            val language = LanguageUtils.getAppliedLanguage()?.language ?: LanguageUtils.getAppContextLanguage()?.language ?: ""
            // Every call gets a fresh status task id, so each printed line is a separate task.
            AssemblePrinterService.printText(
                content = normalizedText,
                locale = language,
                fontWidth = fontWidth,
                fontHeight = fontHeight,
                align = align,
                bold = bold,
                deviceSn = deviceSn,
                brand = brand,
                paperType = paperType,
                columnCount=columnCount,
                widthMode = maxPaperWidth,
                taskId = TaskIdGenerator.newStatusId()
            )
        }

    }

    /**
     * 执行打印机走纸并切纸操作
     * 包括打印两行空白、完成当前打印任务和重置打印机
     * @param deviceSn 打印机设备编号
     * @param brand 打印机品牌
     * @param paperType 打印模式
     */
    fun feedPaper(deviceSn: String, brand: String,paperType: String) {
        // Two blank lines come before the job is finished. The cut through resetPrinter happens
        // only after a 100 ms pause, and an interrupted sleep is swallowed.
        printText(" ", deviceSn = deviceSn, brand = brand,paperType=paperType)
        printText(" ", deviceSn = deviceSn, brand =brand,paperType=paperType)
        AssemblePrinterService.finishPrint(deviceSn, brand)
        try {
            Thread.sleep(100)
        }catch (e: Exception){
        }
        resetPrinter(deviceSn,brand)
    }

    /**
     * 向StringBuilder中追加空格用于文本对齐
     * @param maxLength 目标总宽度
     * @param currentLength 当前已使用宽度
     * @param sb StringBuilder对象
     */
    fun appendPadding(maxLength: Int, currentLength: Int,sb: StringBuilder) {
        // The range 1..(maxLength - currentLength) is empty when the text already fills or exceeds
        // the target, so nothing is appended. Example: maxLength 25 and currentLength 10 append 15
        // spaces.
        for (i in 1 .. maxLength - currentLength){
            sb.append(" ")
        }
    }

    /**
     * 将不间断空格替换为普通空格
     * @param content 原始文本
     * @return 替换后的文本
     */
    fun normalizeSpaces(content: String): String =
        content.replace("\u00A0", " ")

    /**
     * 计算文本在打印机上的显示宽度
     * 中文字符占2个宽度，英文字符占1个宽度
     * @param str 要计算宽度的字符串
     * @return 字符串显示宽度
     */
    fun displayWidth(str: String): Int =
        str.sumOf { if (it.toString().toByteArray().size > 1) 2.toInt() else 1.toInt() }

    /**
     * 将订单类型转换为小票类型标签
     * @param orderType 订单类型
     * @return 对应的小票类型标签
     */
    fun orderTypeTag(orderType: String) =
        if (orderType == "take-away") "customer_take_away"
        else if (orderType == "self_delivery") "customer_self_delivery"
        else "customer_dine_in"

    /**
     * 获取外卖小票类型标签
     * @param receiptType 小票类型
     * @param platform 平台类型
     * @param deliveryMethod 配送方式
     * @return 对应的小票类型标签
     */
    fun deliveryReceiptTag(receiptType: String, platform: String, deliveryMethod: String) =
        if (receiptType == "order") {
            // Within "order" receipts, only the "orderpin" platform splits pickup from self
            // delivery. Any non-"order" receipt type becomes the kitchen delivery tag.
            if (platform == "orderpin") {
                if (deliveryMethod == "self_pick_up") "customer_self_pick_up" else "customer_self_delivery"
            } else {
                "customer_delivery"
            }
        } else {
            "kitchen_delivery"
        }

    /**
     * The 48-column default applies only to a null entity; otherwise the width comes from
     * getMaxPaperWidth for the entity's own brand.
     */
    fun paperWidth(printerEntity: PrinterEntity?): Int {
        if (printerEntity==null){
            return 48
        }
        return printerEntity.getMaxPaperWidth(printerEntity.printer_brand)
    }

    /**
     * 根据打印条件和数据判断小票类型
     * @param printCondition 打印条件
     * @param receiptName 小票名称
     * @param customData 订单数据
     * @return 对应的小票类型标签
     */
    fun resolveReceiptTag(
        printCondition: String,
        receiptName: String,
        customData: CustomData
    ) = when (receiptName) {
        "preparation" -> when (printCondition) {
            "accept_online_order",
            "thirdparty_new_order",
            "thirdparty_new_order_input",
            "new_order_self_delivery",
            "new_order_self_pick" -> "kitchen_delivery"

            else -> "kitchen_preparation"
        }

        "refund" -> "refund"
        "remove_dish_receipt" -> "kitchen_remove_dish"
        "checkout" -> "checkout"
        else -> when {
            // The receipt name is checked first. Only unmatched names fall to this order_type and
            // sub_type table, and an unmatched pair returns sub_type itself as the tag.
            customData.order_type == "in_store" && customData.sub_type == "in_store" -> "customer_dine_in"
            customData.order_type == "in_store" && customData.sub_type == "self_delivery" -> "customer_self_delivery"
            customData.order_type == "in_store" && customData.sub_type == "take_away" -> "customer_take_away"
            (customData.order_type == "in_store" && customData.sub_type == "thirdparty_delivery_input") || (customData.order_type == "online" && customData.sub_type == "thirdparty_sync") -> "customer_delivery"
            customData.order_type == "online" && customData.sub_type == "self_pick_up" -> "customer_self_pick_up"

            customData.order_type == "online" && customData.sub_type == "self_delivery" -> "customer_self_delivery"
            customData.order_type == "online" && customData.sub_type == "manual_input" -> "customer_delivery"

            else -> customData.sub_type
        }
    }


    /**
     * 根据打印类型、打印机列表和订单数据确定打印份数，并执行打印回调
     * @param paper_type 打印类型
     * @param printerList 打印机列表
     * @param onPrinterEmpty 打印机列表为空时的回调
     * @param onConnectedFailed 没有可用打印机时的回调
     * @param onPrint 打印回调函数
     */
    suspend fun getPrintCount(
        paper_type: String,
        printerList: List<PrinterEntity>?,
        includeNotPaperTypeOrderReceipt: Boolean? = false,
        includeNotPaperTypeKitchenReceipt: Boolean? = false,
        onPrinterEmpty: (() -> Unit)? = null,
        onConnectedFailed: () -> Unit,
        onPrint: suspend (count: Int, deviceSn: String, printerEntity: PrinterEntity, kitchenSetting: KitchenSetting?) -> Unit
    ) {
        // A null or empty list calls only onPrinterEmpty, when given, and skips the failure
        // callback.
        if (printerList.isNullOrEmpty()) {
            onPrinterEmpty?.invoke()
            return
        }
        // These three lists are kept in step by index: every add appends to all three, so the
        // final loop can read count and kitchen setting for the same printer.
        val canPrinterItemList = mutableListOf<PrinterEntity>()
        val countList = mutableListOf<Int>()
        val kitchenSettingList = mutableListOf<KitchenSetting?>()
        // This set decides whether the first kitchen setting or the first order setting of each
        // printer is consulted.
        val isKitchenReceipt = setOf(
            "kitchen_delivery",
            "kitchen_remove_dish",
            "kitchen_preparation",
            "order_type_convert"
        ).contains(paper_type)
        printerList.forEach { printerItem ->
            if (isKitchenReceipt) {
                printerItem.print_setting.kitchen_setting_list?.firstOrNull()?.let { kitchenSetting ->
                    kitchenSetting.receipt_setting?.let {
                        // Each setting matching paper_type with a nonzero count adds one entry
                        // once its printer is connected. A printer with two matching settings is
                        // therefore listed twice.
                        it.filter {printerSetting -> printerSetting.paper_type==paper_type }.forEach { receiptSetting ->
                            if (receiptSetting.count!=0){
                                ensureConnected(printerItem) {
                                    canPrinterItemList.add(printerItem)
                                    countList.add(receiptSetting.count)
                                    // The kitchen setting is kept only for non-universal printers;
                                    // universal lan, usb and bluetooth printers get null.
                                    kitchenSettingList.add(kitchenSetting.takeUnless { isUniversalPrinter(printerItem) })
                                }
                            }

                        }
                    }
                    // When no setting names paper_type and the flag is true, an already-connected
                    // printer is added with one copy and no kitchen setting. A null flag counts as
                    // false.
                    if (includeNotPaperTypeKitchenReceipt == true && kitchenSetting.receipt_setting?.none { it.paper_type == paper_type } == true) {
                        runIfConnected(printerItem) {
                            canPrinterItemList.add(printerItem)
                            countList.add(1)
                            kitchenSettingList.add(null)
                        }
                    }
                }
            } else {
                printerItem.print_setting.order_setting_list?.firstOrNull()?.let { orderSetting ->
                    orderSetting.receipt_setting?.let {
                        it.filter {printerSetting -> printerSetting.paper_type==paper_type }.forEach {receiptSetting->
                            if (receiptSetting.count!=0){
                                ensureConnected(printerItem) {
                                    canPrinterItemList.add(printerItem)
                                    countList.add(receiptSetting.count)
                                    kitchenSettingList.add(null)
                                }
                            }

                        }
                    }

                    if (includeNotPaperTypeOrderReceipt == true && orderSetting.receipt_setting?.none { it.paper_type == paper_type } == true) {
                        runIfConnected(printerItem) {
                            canPrinterItemList.add(printerItem)
                            countList.add(1)
                            kitchenSettingList.add(null)
                        }
                    }
                }
            }
        }
        // An empty list triggers one 3000 ms wait and a second check, which leaves time for
        // connection callbacks from ensureConnected to add printers. onConnectedFailed runs only
        // if the list is still empty after the wait.
        if (canPrinterItemList.isEmpty()) {
            delay(3000)
        }
        if (canPrinterItemList.isEmpty()){
            onConnectedFailed()
            return
        }
        // onPrint is suspending and is awaited per entry, so printers are served one after another
        // in collection order.
        canPrinterItemList.forEachIndexed { index, printerEntity ->
            onPrint(countList[index], printerEntity.sn, printerEntity, kitchenSettingList[index])
        }

    }

    fun isUniversalPrinter(printer: PrinterEntity): Boolean {
        val validTypes = setOf("lan", "usb", "bluetooth")
        return printer.printer_brand == "universal" && printer.printer_type in validTypes
    }

    fun shouldPrintReceipt(
        customData: CustomData,
        paperType: String,
        printCondition: String
    ): Boolean {
        // Always false for in-store self delivery orders. Otherwise true when paperType contains
        // "delivery" or printCondition is one of the listed new or accepted order conditions.
        return !(customData.order_type == "in_store" && customData.sub_type == "self_delivery") && (paperType.contains("delivery") ||
                    printCondition == "new_order_self_delivery" ||
                    printCondition == "new_order_self_pick" ||
                    printCondition == "thirdparty_new_order_input" ||
                    printCondition == "thirdparty_new_order" ||
                    printCondition == "accept_online_order")
    }

    /**
     * 打开钱箱操作
     * @param printerList 打印机列表
     */
    suspend fun openCashBox(printerList: List<PrinterEntity>){
        withContext(Dispatchers.IO) {
            // Asks every listed printer to open its cash box, each with a fresh cancel id.
            printerList.forEach {
                AssemblePrinterService.openCashBox(it.sn, it.printer_brand, TaskIdGenerator.newCancelId(),it.printer_type)
            }
            // The imin SDK cash box is also opened on every call whatever the list holds, and its
            // exceptions are only printed.
            try {
                IminSDKManager.opencashBox()
            }catch (e: Exception){
                e.printStackTrace()
            }
        }

    }

    /**
     * The dash count comes from paperWidth(printerEntity), not from maxPaperWidth, which is passed
     * on only as the width mode.
     */
    fun printDividerLine(deviceSn: String,maxPaperWidth: Int,brand: String,paperType: String,printerEntity: PrinterEntity?) {
        printText(
            "-".repeat(paperWidth(printerEntity)),
            deviceSn=deviceSn,
            brand=brand,
            paperType=paperType,
            maxPaperWidth = maxPaperWidth
        )
    }


    fun printSimpleItemRow(
        name: String,
        num: String,
        price: String,
        deviceSn: String,
        printerEntity: PrinterEntity? = null,
        bold: Boolean = false
    ) {
        val printerBrand = printerEntity?.printer_brand ?: "universal"
        val maxPaperWidth = printerEntity?.print_width ?: 0

        // In the "tian_yu_big" branch the weights 22, 26 and 15 are used and the styles leave font
        // size and bold at FontStyle defaults.
        if (printerBrand == "tian_yu_big") {
            val fontStyle = FontStyle(
                align = Align.LEFT
            )
            val fontStyle2 = FontStyle(
                align = Align.CENTER
            )
            val fontStyle3 = FontStyle(
                align = Align.RIGHT
            )
            AssemblePrinterService.printColumns(
                strs = arrayOf(name, num, price),
                rowWeight = intArrayOf(22, 26, 15),
                style = arrayOf(fontStyle, fontStyle2, fontStyle3),
                brand = printerBrand
            )
            return
        } else if (printerBrand == "imin") {
            val content = name + "~!!split!!~" + num + "~!!split!!~" + price
            printText(
                content,
                deviceSn = deviceSn,
                brand = printerBrand,
                paperType = printerEntity?.printer_mode?:"text",
                columnCount = 3,
                maxPaperWidth= maxPaperWidth
            )
            return
        }

        //序号 菜品名称  数量    金额
        val row = StringBuilder()
        row.append(name)
        // Name takes 45% of the paper and num plus price are right-aligned in the next 55%.
        // Example on 48 columns: "Tea" gets 18 spaces to reach 21, then "1" and "8.00" share 26
        // with 21 spaces between, 47 columns in total.
        appendPadding((paperWidth(printerEntity) * 0.45).toInt(), displayWidth(name), row)
        row.append(num)
        appendPadding((paperWidth(printerEntity) * 0.55).toInt(), displayWidth(num)+displayWidth(price), row)
        row.append(price)
        // Echoes the assembled row to standard output before sending it.
        println(row)
        // Only bold is applied here; font width and height stay at printText's defaults.
        printText(
            row.toString(),
            bold = bold,
            deviceSn = deviceSn,
            brand = printerBrand,
            paperType = printerEntity?.printer_mode?:"text",
        )
    }
}
