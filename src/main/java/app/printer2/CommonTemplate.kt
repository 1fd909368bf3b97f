/*
 * Turns a receipt template and order data into a flat list of CommonPrintModel lines, sends that
 * list to AssemblePrinterService once per requested copy, then stores a Gson JSON snapshot of the
 * job through PrinterStatusManager. printTemplate walks each data map through the template's
 * enabled modules and display bodies. Text rows from the row, table and list builders all pass
 * through buildColumnRow, which sizes cells with computeColumnWidths, wraps them with
 * ReceiptFormatter and hands overflow lines to buildRemainLines; dish rows are then reshaped by
 * adjustKitchenColumns and formatReceiptLines. Widths depend on the object-level fields
 * columnCount and columnOrder, which updateColumnLayout sets and buildSplitLines resets, so they
 * carry from row to row; printTemplate resets them and holds layoutLock for the whole layout pass,
 * inside a per-printer lock that also covers sending.
 */
package app.printer2

import com.blankj.utilcode.util.LanguageUtils
import com.google.gson.Gson
import com.fensaren.data.printer.common_template.CommonPrintType
import com.fensaren.data.printer.model.NewReceiptTemplateModel
import com.fensaren.data.printer.model.PrintBodyModel
import com.fensaren.data.printer.model.PrintColumnModel
import com.fensaren.data.printer.model.PrintDisplayBodyModel
import com.fensaren.data.printer.model.bitmapPrintTextSize
import com.fensaren.data.printer.model.getPrintDatas
import com.fensaren.data.printer.model.printAlignment
import com.fensaren.data.printer.model.printBold
import com.fensaren.data.printer.model.printContent
import com.fensaren.data.printer.model.printMaxScale
import com.fensaren.data.printer.model.printScaleHeight
import com.fensaren.data.printer.model.printScaleWidth
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.getMaxPaperWidth
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import ext.invoke
import app.log.LogUtils
import printer.assemble.AssemblePrinterService
import payload.PrintPayload
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

/**
 * As an object there is one instance, so a single pair of layout fields is shared by every caller
 * in the process; this is why layout runs under layoutLock.
 */
object CommonTemplate {
    /**
     * Receives task completion when there is nothing to print, and the saved JSON of each sent
     * job.
     */
    private val statusManager = PrinterStatusManager.instance

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Column count, 2 or 3, of the last row whose name/quantity order updateColumnLayout
     * recognised. It is read only when a single-column row follows while columnOrder is 1, to size
     * the blank space reserved in front of that row.
     */
    private var columnCount = 2 //列数
    /**
     * 0 when the name column precedes the quantity/num column, 1 when it follows;
     * computeColumnWidths swaps the width shares on it. Reset to 0 at the start of each layout
     * pass and on every buildSplitLines call.
     */
    private var columnOrder = 0 //0-左列序1-右列序
    /**
     * The device lock is keyed by printer serial, so jobs for different printers can lay out at
     * the same time; synchronizing on this object stops them from interleaving writes to
     * columnCount and columnOrder.
     */
    private val layoutLock = Any()

    /**
     * Each data map yields one ticket (two blank lines, the enabled modules, four blank lines, a
     * Cut); all tickets go into one list, and that list is sent count times. customPrintDatas,
     * when non-null, replaces the data the template would derive from printData; kitchenSetting
     * supplies the printer note and is passed to the data derivation. When no data results, the
     * task is marked complete and an exception log is written; nothing is sent or saved.
     */
    suspend fun printTemplate(
        printerRepository: PrinterRepository,
        count: Int,
        printData: Map<String, Any>,
        receiptsTemplate: NewReceiptTemplateModel,
        printerEntity: PrinterEntity,
        kitchenSetting: KitchenSetting? = null,
        customPrintDatas: List<Map<String, Any>>? = null,
        shopId: String = "",
        orderId: String = "",
        subOrderId: String = "",
        taskId: String? = null,
        receiptType: String? = null,
        addPrintWorkTime: Long? = 0,
        isDelivery: Boolean = false,
        isThirdDelivery: Boolean = false,
        platform: String = ""
    ) {
        // The whole job, including waiting for the device lock, runs on the Default dispatcher;
        // the call returns only after every copy was handed over and the snapshot saved.
        withContext(Dispatchers.Default) {

            // withLock from kotlin.concurrent blocks this thread while another job for the same
            // printer is laying out or sending, so the copies of two jobs for one printer are not
            // interleaved.
            val lock = AssemblePrinterService.getDeviceLock(printerEntity.sn)
            lock.withLock {
                val commonPrintModels = mutableListOf<CommonPrintModel>()
                // template_setting supplies both the data maps, through getPrintDatas, and the
                // ordered print_modules used to lay each map out.
                val template_setting = receiptsTemplate.template_setting
                //获取打印数据
                val getPrintDatas = customPrintDatas
                    ?: template_setting.getPrintDatas(
                        printData,
                        kitchenSetting,
                        isDelivery,
                        isThirdDelivery,
                        platform
                    )
                // An empty data list means nothing is printable: the task is completed at once and
                // the else branch below logs the inputs; a non-empty list becomes one ticket per
                // element.
                if (getPrintDatas.isEmpty()) {
                    //不可打印则任务完成
                    printComplete(taskId, printerEntity.sn)
                }
                if (getPrintDatas.isNotEmpty()) {
                    // Only the building of commonPrintModels is serialized here; sending and
                    // saving happen after the monitor is released, still inside the device lock.
                    synchronized(layoutLock) {
                    // Reset so the first row of every job is measured as a name-first two-column
                    // layout, whatever the previous job left behind.
                    columnCount = 2
                    columnOrder = 0

                    // Each data map becomes one ticket ending in a Cut, so two maps with count 2
                    // give two cuts per send over two sends.
                    getPrintDatas.forEach { printData ->
                        //空行2
                        commonPrintModels.addAll(buildBlankLines(2))

                        template_setting.print_modules.forEach { printModule ->
                            if (printModule.status == "on") {
                                // Modules are skipped unless status is exactly "on"; their display
                                // bodies are laid out in template order, each framed by its own
                                // dividers and blank lines.
                                printModule.display_body?.forEach { displayBody ->

                                    if (displayBody.id == "printer_notes") {
                                        // The printer_notes body is filled from kitchenSetting
                                        // rather than the data map and skips hasDisplayData. It
                                        // prints only when note_show_enable holds and the note
                                        // text is non-empty, and the text reaches buildBodyLines
                                        // as a one-entry map keyed by the body id.
                                        val printer_note_enable =
                                            kitchenSetting?.note_show_enable.invoke()
                                        val printer_note_content =
                                            if (printer_note_enable) kitchenSetting?.note_content else ""

                                        val printer_note_empty =
                                            printer_note_content.isNullOrEmpty()
                                        if (!printer_note_empty) {//有数据
                                            // 上方空行
                                            addAboveSpacing(commonPrintModels, printerEntity, displayBody)
                                            //主体部分
                                            commonPrintModels.addAll(
                                                buildBodyLines(
                                                    printerEntity,
                                                    mapOf(displayBody.id to printer_note_content),
                                                    displayBody.body
                                                )
                                            )
                                            // 下方空行
                                            addBelowSpacing(commonPrintModels, printerEntity, displayBody)

                                        }
                                    } else {
                                        // Only a "dishes_info" body gets the kitchen
                                        // rearrangement, and only on the table path, because the
                                        // row and list calls below pass no receiptType or
                                        // isDishInfo. hasDisplayData checks the module's bodies as
                                        // a whole, so one body with data lets every body of the
                                        // module be tried; the emptiness check further down drops
                                        // those that produce nothing.
                                        val isDishInfo = displayBody.id == "dishes_info"

                                        //过滤当前打印数据中是否可以打印，无数据则下个模块
                                        if (hasDisplayData(
                                                printData,
                                                printModule.display_body ?: emptyList()
                                            )
                                        ) {
                                            // Display body types other than row, table and list
                                            // produce no lines.
                                            val printDatas = when (displayBody.type) {
                                                "row" -> buildBodyLines(
                                                    printerEntity,
                                                    printData,
                                                    displayBody.body
                                                )

                                                "table" -> buildTableBody(
                                                    printerEntity,
                                                    printData,
                                                    displayBody.body,
                                                    receiptType,
                                                    isDishInfo
                                                )

                                                "list" -> buildOptionLines(
                                                    printerEntity,
                                                    printData,
                                                    displayBody.body
                                                )

                                                else -> emptyList()
                                            }
                                            // Spacing is added only around bodies that produced
                                            // lines, so an empty section leaves no dividers or
                                            // gaps behind.
                                            if (printDatas.isNotEmpty()) {
                                                // 上方空行
                                                addAboveSpacing(
                                                    commonPrintModels,
                                                    printerEntity,
                                                    displayBody
                                                )
                                                //主体部分
                                                commonPrintModels.addAll(printDatas)
                                                // 下方空行
                                                addBelowSpacing(
                                                    commonPrintModels,
                                                    printerEntity,
                                                    displayBody
                                                )

                                            }
                                        }
                                    }
                                }
                            }
                        }

                        //空行4
                        commonPrintModels.addAll(buildBlankLines(4))
                        //切纸空行
                        commonPrintModels.add(
                            CommonPrintModel(
                                type = CommonPrintType.Cut
                            )
                        )


                    }
                    }

                    //重复打印
                    for (i in 0 until count) {
                        // One log entry and one send per copy; a count of 0 or less sends nothing,
                        // though the snapshot below is still saved. The task id is empty when
                        // missing, unchanged for a single copy and suffixed with the copy index
                        // otherwise, e.g. "T" with count 3 sends "T_0", "T_1", "T_2". The manual
                        // paper width is passed only when isResolutionManually invokes to true,
                        // else 0; a missing resolution is sent as "180dpi".
                        LogUtils.writeLog(
                            "Print",
                            mapOf(
                                "func" to "CommonTemplate.print",
                                "printType" to "auto",
                                "phase" to "repeat($count)",
                                "orderId" to orderId,
                                "subOrderId" to subOrderId,
                                "receiptType" to receiptType,
                                "count" to count,
                                "taskId" to taskId,
                                "addPrintWorkTime" to addPrintWorkTime,
                                "deviceSn" to printerEntity.sn
                            )
                        )
                        //重复打印
                        AssemblePrinterService.printModels(
                            commonPrintModels,
                            printerEntity.sn,
                            printerEntity.printer_brand,
                            printerEntity.print_width,
                            printerEntity.printer_type,
                            shopId,
                            orderId,
                            subOrderId,
                            taskId = if (taskId.isNullOrEmpty()) "" else if (count <= 1) taskId else "${taskId}_$i",
                            addPrintWorkTime = addPrintWorkTime,
                            printMode = printerEntity.printer_mode,
                            printerResolution = printerEntity.printerResolution ?: "180dpi",
                            manuallyPaperWidthPx = if (printerEntity.isResolutionManually.invoke() == true) {
                                printerEntity.manuallyWidth ?: 0
                            } else {
                                0
                            }
                        )

                    }
                    // This printData is the function parameter, not a per-ticket map, so the alias
                    // comes from the order data even when customPrintDatas was used.
                    var tableNumber = printData.getOrDefault("table_number", "").toString()
                    val mealNumber = printData.getOrDefault("meal_number", "").toString()
                    //表号去括号
                    if (tableNumber.contains("(")) {
                        // Drops everything from the first "(" on, e.g. "A3(2)" becomes "A3".
                        tableNumber = tableNumber.substringBefore("(")
                    }
                    // Examples: table "A3" with meal "15" gives "A3(#15)"; empty table with meal
                    // "15" gives "15"; both empty gives "-"; table "A3" with empty meal gives
                    // "A3".
                    val printedAlias = if (tableNumber.isNotEmpty() && mealNumber.isNotEmpty()) {
                        "${tableNumber}(#${mealNumber})"
                    } else if (tableNumber.isEmpty()) {
                        mealNumber.ifEmpty { "-" }
                    } else {
                        tableNumber
                    }
                    // The snapshot holds the full model list as sent, with the unsuffixed taskId
                    // as taskType, count as taskCount and the alias computed above.
                    val jsonPrintData = Gson().toJson(
                        PrintPayload(
                            list = commonPrintModels,
                            sn = printerEntity.sn,
                            printerBrand = printerEntity.printer_brand,
                            printWidth = printerEntity.print_width,
                            printerType = printerEntity.printer_type,
                            shopId = shopId,
                            orderId = orderId,
                            subOrderId = subOrderId,
                            taskType = taskId,
                            taskCount = count,
                            printMode = printerEntity.printer_mode,
                            printerResolution = printerEntity.printerResolution,
                            autoWidth = if (printerEntity.isResolutionManually.invoke() == true) {
                                printerEntity.manuallyWidth ?: 0
                            } else {
                                0
                            },
                            printAlias = printedAlias
                        )
                    )
                    // Saved only after all copies were handed to AssemblePrinterService.
                    printingSaveDataFormat(taskId, printerEntity.sn, jsonPrintData)
                } else {
                    //打印数据为空
                    LogUtils.writeLog(
                        "Exception", mapOf(
                            "func" to "print",
                            "msg" to "打印数据为空",
                            "printer" to printerEntity.name,
                            "orderId" to orderId,
                            "subOriderId" to subOrderId,
                            "receiptType" to receiptType,
                            "taskId" to taskId,
                            "addPrintWorkTime" to addPrintWorkTime,
                            "printData" to printData,
                            "kitchenSetting_null" to (kitchenSetting == null),
                            "isDelivery" to isDelivery,
                            "isThirdDelivery" to isThirdDelivery
                        ), force = true
                    )
                }
            }


        }

    }

    /**
     * Forwards to the status manager; printTemplate calls it when there is no data to print.
     */
    fun printComplete(taskId: String?, printSn: String) {
        statusManager.printComplete(taskId, printSn)
    }

    /**
     * Forwards the JSON snapshot of a sent job to the status manager under the same task id and
     * printer serial.
     */
    fun printingSaveDataFormat(taskId: String?, printSn: String, printFormat: String) {
        statusManager.printingSaveDataFormat(taskId, printSn, printFormat)
    }


    /**
     * 构建分割线
     */
    private fun buildSplitLines(printerEntity: PrinterEntity, lines: Int): List<CommonPrintModel> {
        // Builds the requested number of centred dash rows as wide as getMaxPaperWidth; 0 or fewer
        // yields an empty list. The reset runs even then, and addAboveSpacing and addBelowSpacing
        // call this for every printed body, so columnOrder returns to name-first around each
        // section unless a later row's priority column sets it again.
        columnOrder = 0
        return mutableListOf<CommonPrintModel>().apply {
            for (i in 0 until lines) {
                add(
                    CommonPrintModel(
                        content = "-".repeat(printerEntity.getMaxPaperWidth(printerEntity.printer_brand)),
                        align = "center",
                        bold = false
                    )
                )
            }
        }
    }

    /**
     * 构建空行
     */
    private fun buildBlankLines(lines: Int): List<CommonPrintModel> {
        // One model with content " " per line; 0 or a negative count gives none.
        return mutableListOf<CommonPrintModel>().apply {
            for (i in 0 until lines) {
                add(
                    CommonPrintModel(
                        content = " ",
                        bold = false,
                    )
                )
            }
        }
    }

    /**
     * 构建行内容（图片、二维码、文字列）
     */
    private fun buildBodyLines(
        printerEntity: PrinterEntity,
        printData: Map<String, Any>,
        body: PrintBodyModel,
        receiptType: String? = null,
        isDishInfo: Boolean? = false,
        isAddOn: Boolean? = false,
        isHeaderRow: Boolean = false,
    ): List<CommonPrintModel> {
        // A null body status counts as on; any value other than "on" removes the body. Image and
        // QR bodies use only their first enabled column; every other type is laid out as a text
        // row.
        if (body.status != null && body.status != "on") {
            return emptyList()
        }

        val printList = mutableListOf<CommonPrintModel>()
        when (body.type) {
            "image" -> {
                // The image column's content is used as given, without filling values from
                // printData.
                body.columns?.filter { it.status == "on" }?.let { printColumns ->
                    if (printColumns.isNotEmpty()) {
                        printList.add(
                            CommonPrintModel(
                                type = CommonPrintType.Image,
                                content = printColumns.first().printContent(),
                                align = printColumns.first().printAlignment()
                            )
                        )
                    }
                }
            }

            "qr_code" -> {
                // The QR payload is the first enabled column's content with its variables filled
                // from printData by ReceiptFormatter.parsePrintValue.
                body.columns?.filter { it.status == "on" }?.let { printColumns ->
                    if (printColumns.isNotEmpty()) {
                        printList.add(
                            CommonPrintModel(
                                type = CommonPrintType.QRCode,
                                content = ReceiptFormatter.parsePrintValue(
                                    printColumns.first().printContent(),
                                    printData
                                ).resultString,
                                align = printColumns.first().printAlignment()
                            )
                        )
                    }
                }
            }

            else -> {
                // A text row is dropped whole when matchesColumns finds its variables unfilled.
                // isHeaderRow is passed as forceSingleLine, so header cells are not wrapped.
                body.columns?.filter { it.status == "on" }?.let { allColumns ->
                    if (allColumns.isNotEmpty() && matchesColumns(printData, allColumns)) {

                        val tempColumn =
                            buildColumnRow(printerEntity, printData, allColumns, isHeaderRow)
                        // adjustKitchenColumns must run first: it expects the row still as one
                        // Tests model with two cells, and formatReceiptLines may merge those cells
                        // into one, after which the size checks would no longer match.
                        if (isDishInfo.invoke()) {
                            adjustKitchenColumns(tempColumn, receiptType, isAddOn, allColumns)
                            formatReceiptLines(tempColumn, receiptType, isAddOn, allColumns)
                        }
                        printList.addAll(tempColumn)
                    }
                }
            }
        }
        return printList
    }

    /**
     * 表格数据
     */
    private fun buildTableBody(
        printerEntity: PrinterEntity,
        printData: Map<String, Any>,
        body: PrintBodyModel,
        receiptType: String?,
        isDishInfo: Boolean?
    ): List<CommonPrintModel> {
        // A table is an optional header row, one divider under a non-empty header, then for every
        // map in the data_key list each sub-body laid out through buildOptionLines; a data_key
        // value that is not a list adds no items.
        if (body.status != null && body.status != "on") {
            return emptyList()
        }

        val printList = mutableListOf<CommonPrintModel>()
        body.header?.let { header ->
            buildBodyLines(
                printerEntity,
                printData,
                header,
                isHeaderRow = true
            ).let { lines ->
                if (lines.isNotEmpty()) {
                    printList.addAll(lines)
                    // The divider also resets columnOrder, so item rows do not inherit the
                    // header's column order unless they carry their own priority column.
                    printList.addAll(buildSplitLines(printerEntity, 1))//下方分割线
                }
            }
        }
        (printData[body.data_key] as? List<Map<String, Any>>)?.forEach { option ->
            body.body?.forEach { item ->
                buildOptionLines(printerEntity, option, item, receiptType, isDishInfo).let { result ->
                    if (result.isNotEmpty()) {
                        printList.addAll(result)
                        // space_between_items blank lines follow every sub-body that produced
                        // output, the last one included; null or 0 adds none.
                        if ((body.space_between_items ?: 0) > 0) {
                            printList.addAll(
                                buildBlankLines(body.space_between_items ?: 0)
                            )// 子项标题之间的空行
                        }
                    }
                }
            }
        }
        return printList
    }

    /**
     *
     * 判断是否使用位图打印
     */
    fun useBitmapPrint(printerEntity: PrinterEntity) =
        (printerEntity.printer_brand == "universal" &&
                (isHebrewLocale() || isArabicLocale())) ||
                printerEntity.printer_mode == "bitmap"

    /**
     * 构建列
     */
    fun buildColumnRow(
        printerEntity: PrinterEntity,
        printData: Map<String, Any>,
        printColumns: List<PrintColumnModel>,
        //图片打印单行不换行，保持加粗功能
        forceSingleLine: Boolean = false,
    ): MutableList<CommonPrintModel> {
        // Lays out up to four template cells as one printed row plus continuation rows; cells past
        // the fourth are not laid out. Each cell is filled from printData, wrapped to its width
        // unless single-line printing applies, padded to that width and emitted as a
        // CommonPrintModel whose rowWeight is the width. Wrapped lines beyond the first are
        // collected per cell and handed to buildRemainLines, which calls back here with one line
        // per cell.
        val printRow = mutableListOf<CommonPrintModel>()

        // Columns with empty content are dropped before widths are computed, so a cell's width
        // share follows its place among the non-empty columns.
        val validColumns = printColumns.filter { it.content.isNotEmpty() }.map { it.copy() }
        val maxPaperWidth = printerEntity.getMaxPaperWidth(printerEntity.printer_brand)

        // computeColumnWidths also runs updateColumnLayout and may write pre_blank_space into
        // validColumns[0], which the left-cell step reads back below.
        val columnWidths =
            printerEntity.computeColumnWidths(validColumns, printerEntity.printer_brand)
        val leftColumnWidth = columnWidths[0]
        val centerColumnWidth = columnWidths[1]
        val rightColumnWidth = columnWidths[2]
        // The fourth value is the width of the fourth cell.
        val maxColumn3Width = columnWidths[3]
        // 删除线由打印数据中的 is_with_strikethrough 决定，整行一致
        val withStrikethrough = if (printData.containsKey("is_with_strikethrough")) {
            (printData["is_with_strikethrough"] as? String)?.contains("true") ?: false
        } else {
            // Strikethrough applies to every cell of the row and is on only when the value is a
            // String containing "true"; a missing key or any other type gives false.
            false
        }
        // joinColumnN collect the padded first line of each cell; the attr...Content lists receive
        // each cell's remaining wrapped lines for buildRemainLines.
        var joinColumn1 = mutableListOf<String>()
        var attrLeftContent = mutableListOf<String>()
        var joinColumn2 = mutableListOf<String>()
        var attrCenterContent = mutableListOf<String>()
        var joinColumn3 = mutableListOf<String>()
        var attrRightContent = mutableListOf<String>()
        var attrFourthContent = mutableListOf<String>()


        // 左列
        var col1Break = false
        if (validColumns.isNotEmpty()) {
            var firstColumn = validColumns.first()
            // An unfilled first cell is swapped for padColumn's placeholder: empty content, right
            // alignment and an indent equal to the left width.
            if (!matchesColumns(printData, listOf(firstColumn))) {
                firstColumn = padColumn(firstColumn, leftColumnWidth, "")
            }
            val info = ReceiptFormatter.parsePrintValue(firstColumn.printContent(), printData)
            val formatContent = info.resultString
            if (formatContent.isNotEmpty()) {
                //最大范围打印
                col1Break = forceSingleLine || info.isValidForDisplay || useBitmapPrint(printerEntity)
                // Wrapping is skipped when forced, when the parse result reports
                // isValidForDisplay, or when useBitmapPrint holds, leaving the whole text as one
                // line; otherwise wrapText splits it by the left width, the cell's max scale and
                // its indent.
                val col1 =
                    if (col1Break) listOf(formatContent) else ReceiptFormatter.wrapText(
                        formatContent,
                        firstColumn.printMaxScale(),
                        leftColumnWidth,
                        firstColumn.indent_number ?: 0
                    )
                if (col1.isNotEmpty()) {
                    joinColumn1.add(col1.first())
                    // Padding to the left width is applied only with three or more cells; in a
                    // two-cell row the second cell's step makes up the gap instead.
                    if (validColumns.size > 2) {
                        ReceiptFormatter.addAlignPadding(
                            joinColumn1,
                            leftColumnWidth,
                            joinColumn1.joinToString(""),
                            firstColumn.printAlignment(),
                            firstColumn.printMaxScale()
                        )
                    }
                    //增加预留空格
                    val preBlankSpaceContentStr =
                        if (validColumns.size == 1 && validColumns[0].pre_blank_space > 0) " ".repeat(
                            validColumns[0].pre_blank_space
                        ) else ""
                    // Only a single-cell row gets leading spaces, whose count computeColumnWidths
                    // set while a quantity-first layout is in effect, e.g. 15 spaces for a paper
                    // width of 48.
                    val finishContent = preBlankSpaceContentStr + joinColumn1.joinToString("")
                    printRow.add(
                        CommonPrintModel(
                            content = finishContent,
                            scaleWidth = firstColumn.printScaleWidth(),
                            scaleHeight = firstColumn.printScaleHeight(),
                            align = firstColumn.printAlignment(),
                            bold = firstColumn.printBold(),
                            rowWeight = leftColumnWidth,
                            strikeThrough = withStrikethrough,
                            arStr = info.arStr,
                            indentNumber = firstColumn.indent_number ?: 0,
                            graphPrintTextSize = firstColumn.bitmapPrintTextSize(),
                        )
                    )
                    // The first wrapped line is printed in this row; the rest wait for
                    // buildRemainLines.
                    col1.drop(1).let {
                        attrLeftContent = it.toMutableList()
                    }
                }
            }

        }
        // 中列
        var col2Break = false
        // The second cell, replaced by a placeholder sized to the centre width when its variables
        // are unfilled.
        if (validColumns.size > 1) {
            val firstColumn = validColumns.first()
            var col2Cell = validColumns[1]
            if (!matchesColumns(printData, listOf(col2Cell))) {
                col2Cell = padColumn(col2Cell, centerColumnWidth, "")
            }
            val info = ReceiptFormatter.parsePrintValue(col2Cell.printContent(), printData)
            val formatted = info.resultString
            if (formatted.isNotEmpty()) {
                val realContent = joinColumn1.joinToString("")

                var computedWidth = centerColumnWidth
                // In a two-cell row a right-aligned second cell may take all the width the first
                // cell's text leaves free. E.g. paper width 48 gives a centre width of 15; a left
                // text measuring 20 leaves 28, which is used because it is at least 15.
                if (validColumns.size == 2) {
                    if (col2Cell.printAlignment() == "right") {
                        val diff =
                            maxPaperWidth - ReceiptFormatter.textWidth(
                                realContent,
                                firstColumn.printMaxScale()
                            )
                        if (diff >= 0 && diff >= centerColumnWidth) {
                            computedWidth = diff
                        }
                    }
                }
                col2Break = forceSingleLine || info.isValidForDisplay || useBitmapPrint(printerEntity)
                // With the app language "th" the wrap width gets 10 extra, so more text stays on
                // the first line.
                val col2 =//最大范围打印，泰语多留10的宽度
                    if (!col2Break) ReceiptFormatter.wrapText(
                        formatted,
                        col2Cell.printMaxScale(),
                        computedWidth + ((if (LanguageUtils.getAppContextLanguage().language == "th") 10 else 0)),
                        col2Cell.indent_number ?: 0
                    )
                    else listOf(formatted)
                if (col2.isNotEmpty()) {
                    val firstLine = col2.first()
                    if (validColumns.size > 2) {
                        // With three or more cells a single space separates this cell from the
                        // left cell.
                        joinColumn2.add(" ")
                    }
                    joinColumn2.add(firstLine)
                    ReceiptFormatter.addAlignPadding(
                        joinColumn2,
                        computedWidth,
                        joinColumn2.joinToString(""),
                        col2Cell.printAlignment(),
                        col2Cell.printMaxScale()
                    )
                    //关联列间距
                    val left = leftColumnWidth - ReceiptFormatter.textWidth(
                        realContent,
                        firstColumn.printMaxScale()
                    )
                    // left is the part of the left width the first cell's text leaves unused. A
                    // two-cell row not aligned right is padded again, right aligned, to its width
                    // plus that gap; e.g. left width 33, left text 20 and width 15 re-pad to 28.
                    if (validColumns.size == 2) {
                        //与左列合并场景不做处理（不计算左列占用宽度）
                        if (col2Cell.printAlignment() != "right") {
                            if (left > 0) {
                                ReceiptFormatter.addAlignPadding(
                                    joinColumn2,
                                    computedWidth + left,
                                    joinColumn2.joinToString(""),
                                    "right",
                                    col2Cell.printMaxScale()
                                )
                            }
                        }
                    }

                    // In an exact three-cell row trailing blanks are cut, matching the trimmed
                    // left-plus-centre text from which the third cell's width is measured.
                    val finishContent = if (validColumns.size == 3) {
                        ReceiptFormatter.trimTrailingWhitespace(joinColumn2.joinToString(""))
                    } else {
                        joinColumn2.joinToString("")
                    }
                    printRow.add(
                        CommonPrintModel(
                            content = finishContent,
                            scaleWidth = col2Cell.printScaleWidth(),
                            scaleHeight = col2Cell.printScaleHeight(),
                            align = col2Cell.printAlignment(),
                            bold = col2Cell.printBold(),
                            rowWeight = computedWidth,
                            strikeThrough = withStrikethrough,
                            arStr = info.arStr,
                            indentNumber = col2Cell.indent_number ?: 0,
                            graphPrintTextSize = col2Cell.bitmapPrintTextSize(),
                        )
                    )
                    col2.drop(1).let {
                        attrCenterContent = it.toMutableList()
                    }
                }
            }
        }
        // 中列附加列
        var col3Break = false
        // The third cell, replaced by a placeholder sized to the right width when unfilled.
        if (validColumns.size > 2) {
            val firstColumn = validColumns.first()
            val thirdColumnCell0 = validColumns[2]
            val thirdColumnCell = if (!matchesColumns(printData, listOf(thirdColumnCell0))) {
                padColumn(thirdColumnCell0, rightColumnWidth, "")
            } else {
                thirdColumnCell0
            }
            val info = ReceiptFormatter.parsePrintValue(thirdColumnCell.printContent(), printData)
            val formatted = info.resultString
            if (formatted.isNotEmpty()) {
                val realContent = ReceiptFormatter.trimTrailingWhitespace(
                    joinColumn1.joinToString("") + joinColumn2.joinToString("")
                )
                val hasCenterContent = joinColumn2.size != 0
                var computedWidth = rightColumnWidth

                // In an exact three-cell row the third cell takes all space after the visible
                // text, e.g. paper width 48 with 30 used leaves 18 instead of the default 15;
                // without a centre cell the full left width counts as used. A negative remainder
                // keeps the default.
                if (validColumns.size == 3) {
                    val diff =
                        maxPaperWidth - (if ((hasCenterContent)) ReceiptFormatter.textWidth(
                            realContent,
                            firstColumn.printMaxScale()
                        ) else leftColumnWidth)
                    if (diff >= 0) {
                        computedWidth = diff
                    }
                }
                col3Break = forceSingleLine || info.isValidForDisplay || useBitmapPrint(printerEntity)
                val col3 =//最大范围打印
                    if (!col3Break) ReceiptFormatter.wrapText(
                        formatted,
                        thirdColumnCell.printMaxScale(),
                        computedWidth,
                        thirdColumnCell.indent_number ?: 0
                    )
                    else listOf(formatted)
                if (col3.isNotEmpty()) {
                    joinColumn3.add(col3.first())
                    ReceiptFormatter.addAlignPadding(
                        joinColumn3,
                        computedWidth,
                        joinColumn3.joinToString(""),
                        thirdColumnCell.printAlignment(),
                        thirdColumnCell.printMaxScale()
                    )
                    val finishContent = joinColumn3.joinToString("")
                    val indentNumber = thirdColumnCell.indent_number ?: 0
                    printRow.add(
                        CommonPrintModel(
                            content = finishContent,
                            scaleWidth = thirdColumnCell.printScaleWidth(),
                            scaleHeight = thirdColumnCell.printScaleHeight(),
                            align = thirdColumnCell.printAlignment(),
                            bold = thirdColumnCell.printBold(),
                            rowWeight = computedWidth,
                            strikeThrough = withStrikethrough,
                            arStr = info.arStr,
                            indentNumber = indentNumber,
                            graphPrintTextSize = thirdColumnCell.bitmapPrintTextSize(),
                        )
                    )
                    col3.drop(1).let {
                        attrRightContent = it.toMutableList()
                    }

                }
            }
        }
        //右列附加列
        var col4Break = false
        // The fourth cell is not replaced by a placeholder when unfilled and uses the fourth width
        // from computeColumnWidths.
        if (validColumns.size > 3) {
            val fourthColumnCell = validColumns[3]
            val info = ReceiptFormatter.parsePrintValue(fourthColumnCell.printContent(), printData)
            val formatted = info.resultString
            if (formatted.isNotEmpty()) {
                col4Break = forceSingleLine || info.isValidForDisplay || useBitmapPrint(printerEntity)
                val col4 =//最大范围打印
                    if (!col4Break) ReceiptFormatter.wrapText(
                        formatted,
                        fourthColumnCell.printMaxScale(),
                        maxColumn3Width,
                        fourthColumnCell.indent_number ?: 0
                    )
                    else listOf(formatted)
                if (col4.isNotEmpty()) {
                    val col4PreContent = col4.first()
                    mutableListOf(col4PreContent).let { joinColumn4 ->
                        ReceiptFormatter.addAlignPadding(
                            joinColumn4,
                            maxColumn3Width,
                            joinColumn4.joinToString(""),
                            fourthColumnCell.printAlignment(),
                            fourthColumnCell.printMaxScale()
                        )
                        val finishContent = joinColumn4.joinToString("")

                        val indentNumber = fourthColumnCell.indent_number ?: 0
                        printRow.add(
                            CommonPrintModel(
                                content = finishContent,
                                scaleWidth = fourthColumnCell.printScaleWidth(),
                                scaleHeight = fourthColumnCell.printScaleHeight(),
                                align = fourthColumnCell.printAlignment(),
                                bold = fourthColumnCell.printBold(),
                                rowWeight = maxColumn3Width,
                                strikeThrough = withStrikethrough,
                                arStr = info.arStr,
                                indentNumber = indentNumber,
                                graphPrintTextSize = fourthColumnCell.bitmapPrintTextSize()
                            )
                        )
                    }
                    col4.drop(1).let {
                        attrFourthContent = it.toMutableList()
                    }
                }
            }
        }
        //多列合并为一个Tests行
        val newContent = mutableListOf<CommonPrintModel>()
        // A single cell is emitted as it is. Several cells become one Tests model holding them as
        // models, styled from the first; with exactly two cells the second is set right aligned,
        // e.g. cells [name, price] leave price right aligned whatever the template said.
        if (validColumns.size == 1 || printRow.size == 1) {
            newContent.addAll(printRow)
        } else {
            if (printRow.isNotEmpty()) {
                printRow.let {
                    when (printRow.size) {
                        2 -> {
                            it[it.size - 1].align = "right"
                        }
                    }
                    newContent.add(
                        CommonPrintModel(
                            type = CommonPrintType.Tests,
                            scaleWidth = it.first().scaleWidth,
                            scaleHeight = it.first().scaleHeight,
                            align = it.first().align,
                            bold = it.first().bold,
                            strikeThrough = withStrikethrough,
                            models = it
                        )
                    )
                }
            }
        }
        //remain模块
        if (attrLeftContent.isNotEmpty()
            || attrCenterContent.isNotEmpty()
            || attrRightContent.isNotEmpty()
            || attrFourthContent.isNotEmpty()
        ) {
            // Continuation rows are appended after the main row; buildRemainLines re-enters
            // buildColumnRow once per extra line.
            val remainContent = buildRemainLines(
                printerEntity,
                printData,
                validColumns,
                attrLeftContent,
                attrCenterContent,
                attrRightContent,
                attrFourthContent
            )
            newContent.addAll(remainContent)
        }

        return newContent
    }

    /**
     * Dividers come before blank lines above a body and after them below it, so dividers sit
     * outermost around each section.
     */
    private fun addAboveSpacing(
        commonPrintModels: MutableList<CommonPrintModel>,
        printerEntity: PrinterEntity,
        displayBody: PrintDisplayBodyModel
    ) {
        val aboveSpaceLine = displayBody.both_ends_extra_content.split_line_above
        commonPrintModels.addAll(buildSplitLines(printerEntity, aboveSpaceLine))
        commonPrintModels.addAll(
            buildBlankLines(displayBody.both_ends_extra_content.blank_line_above)
        )
    }

    /**
     * Mirror of addAboveSpacing: blank lines first, then dividers.
     */
    private fun addBelowSpacing(
        commonPrintModels: MutableList<CommonPrintModel>,
        printerEntity: PrinterEntity,
        displayBody: PrintDisplayBodyModel
    ) {
        commonPrintModels.addAll(
            buildBlankLines(displayBody.both_ends_extra_content.blank_line_below)//下空行
        )
        val splitEntLine = displayBody.both_ends_extra_content.split_line_below
        commonPrintModels.addAll(buildSplitLines(printerEntity, splitEntLine))
    }

    private fun buildOptionLines(
        printerEntity: PrinterEntity,
        printData: Map<String, Any>,
        body: PrintBodyModel,
        receiptType: String? = null,
        isDishInfo: Boolean? = false
    ): List<CommonPrintModel> {
        // Same status rule as buildBodyLines; a null data_key, or a value that is neither a list
        // nor a map, yields nothing.
        if (body.status != null && body.status != "on") {
            return emptyList()
        }

        val printList = mutableListOf<CommonPrintModel>()
        val data_key = body.data_key
        // Rows from these two keys are treated as add-ons, which changes how adjustKitchenColumns
        // and formatReceiptLines shape them.
        val add_on = data_key == "extra_option_list" || data_key == "extra_needing_list"
        data_key?.let { key ->
            val value = printData[key]
            if (value is List<*>) {
                // Each list element is cast to a map and laid out as its own row with the same
                // body.
                value.forEach { item ->
                    buildBodyLines(
                        printerEntity,
                        item as Map<String, Any>,
                        body,
                        receiptType,
                        isDishInfo,
                        add_on
                    ).let { result ->
                        if (result.isNotEmpty()) {
                            printList.addAll(result)
                        }
                    }
                }
            } else if (value is Map<*, *>) {
                // A single map value gives one row.
                buildBodyLines(
                    printerEntity,
                    value as Map<String, Any>,
                    body,
                    receiptType,
                    isDishInfo,
                    add_on
                ).let { result ->
                    if (result.isNotEmpty()) {
                        printList.addAll(result)
                    }
                }
            }
        }
        return printList
    }

    /**
     * 调整厨打内容
     *
     * @receiptType kitchen_preparation kitchen_delivery receipt
     */
    private fun adjustKitchenColumns(
        printColumns: MutableList<CommonPrintModel>,
        receiptType: String?,
        isAddOn: Boolean?,
        columns: List<PrintColumnModel>
    ) {
        //希伯来文调整位置
        if (listOf(
                "kitchen_preparation",
                "kitchen_delivery"
            ).contains(receiptType)
            && isHebrewLocale() && columns.size == 2 && printColumns.size == 1 && printColumns[0].models.size == 2
        ) {
            //中间位置配置quantity，那么x打印在左边倒数第二
            val middleNum = columns.indexOfFirst { it.content.contains("quantity") }
            // Applies only to Hebrew kitchen tickets whose template row has two columns and whose
            // output is one Tests model with two cells. The quantity cell, found by its index
            // among the configured columns, gets "  x  " appended and is marked not to wrap; e.g.
            // configured [name, quantity] gives index 1.
            if (middleNum != -1) {
                //让x打印在左边倒数第二
                val middleColumn = printColumns[0].models.get(middleNum)
                middleColumn.content = middleColumn.content + "  x  "
                printColumns[0].models.get(middleNum).graphContentNoWrap = true
            }
            // The two cells swap places; left becomes right and anything else becomes left, e.g.
            // [name left, "2  x  " right] ends as ["2  x  " left, name right].
            printColumns[0].models.reverse()
            printColumns[0].models.forEach {
                it.align = if (it.align == "left") "right" else "left"
            }
        }

        /**
         * addon为1的时候 需要在此先打印一个空model
         */
        if (isAddOn.invoke() && columns.size == 3 && printColumns.size == 1 && printColumns[0].models.size == 2) {
            // Add-on rows configured with three columns but printed as two cells get an empty
            // model at the quantity index, e.g. configured [name, quantity, price] with cells
            // [name, price] becomes [name, empty, price].
            val middleNum = columns.indexOfFirst { it.content.contains("quantity") }
            if (middleNum != -1) {
                //在quantity列的位置插入空model
                printColumns[0].models.add(middleNum, CommonPrintModel())
            }
        }

    }

    //根据名称列与数量列的先后顺序记录列序和列数
    private fun updateColumnLayout(columns: List<PrintColumnModel>) {
        // Only rows with a column flagged is_priority_change_column change the layout; otherwise
        // columnCount and columnOrder keep their previous values, which is how a following
        // single-cell row learns the order. Column kinds are recognised by substring matches on
        // content ("name", "quantity", "num"), and only for two or three columns; other shapes
        // leave the fields alone.
        if (columns.isNullOrEmpty()) return
        var priorityColumn =
            columns.firstOrNull { it.is_priority_change_column == true } ?: return
        val index = columns.indexOf(priorityColumn)
        if (index == -1) return
        //name num or name quantity
        if (columns.size == 2) {
            // Name followed by quantity or num sets order 0; the reverse pair sets order 1; any
            // other pair changes nothing.
            if (columns[0].content.contains("name") && columns[1].content.contains(
                    "quantity"
                )
                || columns[0].content.contains("name") && columns[1].content.contains(
                    "num"
                )
            ) {
                columnOrder = 0
                columnCount = 2
            } else if ((columns[0].content.contains("quantity") && columns[1].content.contains(
                    "name"
                ) || columns[0].content.contains("num") && columns[1].content.contains(
                    "name"
                ))
            ) {
                columnOrder = 1
                columnCount = 2
            }
        }
        // Same test for three columns; the third column's content is not examined.
        if (columns.size == 3) {
            if (columns[0].content.contains("name") && columns[1].content.contains(
                    "quantity"
                )
                || columns[0].content.contains("name") && columns[1].content.contains(
                    "num"
                )
            ) {
                columnOrder = 0
                columnCount = 3
            } else if ((columns[0].content.contains("quantity") && columns[1].content.contains(
                    "name"
                ) || columns[0].content.contains("num") && columns[1].content.contains(
                    "name"
                ))
            ) {
                columnOrder = 1
                columnCount = 3
            }
        }
        return
    }


    //生成占位列：右对齐，用缩进补足列宽
    private fun padColumn(
        columnModel: PrintColumnModel,
        padding: Int = 1,
        emptyContent: String = ""
    ): PrintColumnModel {
        // Returns a copy with right alignment, the given content and an indent filling the rest of
        // the width, never below 0. E.g. width 33 with " " gives indent 32; the defaults give
        // empty content and indent 1.
        val paddedColumn = columnModel.copy()
        paddedColumn.alignment = "right"
        paddedColumn.content = emptyContent
        paddedColumn.indent_number = maxOf(padding - emptyContent.length, 0)
        return paddedColumn
    }

    /**
     * Returns [left, centre, right, fourth] widths in the units of getMaxPaperWidth, using fixed
     * ratios chosen by column count, columnOrder and print_width; unused slots are 0.
     * updateColumnLayout runs first, so each call can change the shared layout fields.
     */
    private fun PrinterEntity.computeColumnWidths(
        columns: List<PrintColumnModel>,
        brand: String
    ): List<Int> {
        val maxPaperWidth = getMaxPaperWidth(brand)
        var col1: Int = 0
        var col2: Int = 0
        var col3: Int = 0
        var col4: Int = 0
        //优先级调整
        updateColumnLayout(columns)
        when (columns.size) {
            1 -> {
                //name quantity 反向order情况，单列前面预留空格
                if (columnOrder == 1) {
                    // Single column with quantity-first order: the name keeps the width it has in
                    // the multi-column layout and the rest is reserved as leading blanks. Width
                    // 48: count 2 gives name 33 and 15 blanks; count 3 gives name 25 (print_width
                    // 0) or 22, third column 15, blanks 8 or 11.
                    var nameWidth = 0
                    var blankWidth = 0
                    when (columnCount) {
                        2 -> {
                            nameWidth = (maxPaperWidth / 1.45).toInt()
                            blankWidth = maxPaperWidth - nameWidth
                        }

                        3 -> {
                            nameWidth = if (print_width == 0) {
                                (maxPaperWidth / 1.85).toInt()
                            } else {
                                (maxPaperWidth / 2.15).toInt()
                            }
                            col3 = (maxPaperWidth / 3.2).toInt()
                            blankWidth = maxPaperWidth - nameWidth - col3
                        }
                    }
                    // Written into the caller's column so buildColumnRow can prefix that many
                    // spaces.
                    columns[0].pre_blank_space = blankWidth
                    col1 = nameWidth
                    col2 = blankWidth
                } else {
                    col1 = maxPaperWidth
                }
            }

            2 -> {
                // Width 48: 48/1.45 truncates to 33, so name-first gives [33, 15] and
                // quantity-first [15, 33].
                val ratioWidth: Int = (maxPaperWidth / 1.45).toInt()
                if (columnOrder == 1) {
                    col1 = maxPaperWidth - ratioWidth
                    col2 = ratioWidth
                } else {
                    col1 = ratioWidth
                    col2 = maxPaperWidth - ratioWidth
                }
            }

            3 -> {
                // Width 48 with print_width 0: name 25, third 15, remainder 8; name-first gives
                // [25, 8, 15], quantity-first [8, 25, 15]. Other print_width values divide by
                // 2.15, giving a name width of 22.
                val nameWidth = if (print_width == 0) {
                    (maxPaperWidth / 1.85).toInt()
                } else {
                    (maxPaperWidth / 2.15).toInt()
                }
                col3 = (maxPaperWidth / 3.2).toInt()
                val restWidth = maxPaperWidth - nameWidth - col3
                if (columnOrder == 1) {
                    col1 = restWidth
                    col2 = nameWidth
                } else {
                    col1 = nameWidth
                    col2 = restWidth
                }
            }

            else -> {
                // Four or more columns, width 48, print_width 0: first 21, fourth 12, the
                // remaining 27 split into 7 and 8, giving [21, 7, 8, 12].
                col1 = (maxPaperWidth / if (print_width == 0) 2.25 else 2.45).toInt()
                col4 = (maxPaperWidth / 4.0).toInt()
                val restWidth = maxPaperWidth - col1
                col2 = ((restWidth - col4) / 2.0).toInt()
                col3 = restWidth - col2 - col4
            }
        }
        return listOf(col1, col2, col3, col4)
    }

    /**
     * Lays out the overflow lines of a wrapped row, one printed row per index up to the longest
     * list. The number of cells per row is set by the last non-empty list; lists that ran out at
     * an index become padColumn placeholders sized to their column width, while a missing last
     * cell uses the default placeholder.
     */
    private fun buildRemainLines(
        printerEntity: PrinterEntity,
        printData: Map<String, Any>,
        columns: List<PrintColumnModel>,
        firstRemainLines: List<String>,
        secondRemainLines: List<String>,
        thirdRemainLines: List<String>,
        fourthRemainLines: List<String>
    ): List<CommonPrintModel> {
        val printList = mutableListOf<CommonPrintModel>()
        val lineCounts = listOf(
            firstRemainLines.size,
            secondRemainLines.size,
            thirdRemainLines.size,
            fourthRemainLines.size
        )
        val columnWidths =
            printerEntity.computeColumnWidths(columns, printerEntity.printer_brand)
        val leftColumnWidth = columnWidths[0]
        val centerColumnWidth = columnWidths[1]
        val rightColumnWidth = columnWidths[2]
        // At least one list is non-empty whenever this is called, so max() has a value.
        val maxLines = lineCounts.max()
        for (i in 0 until maxLines) {
            // The branch is picked by the last non-empty list, and columns always has that many
            // entries: a non-empty second list only arises from a row with two or more cells, and
            // so on. E.g. overflow only in cell 3 of a three-cell row still builds three cells per
            // line, the first two as placeholders.
            if (secondRemainLines.isEmpty() && thirdRemainLines.isEmpty() && fourthRemainLines.isEmpty()) {
                // Only the first list is non-empty here, so every index has a line.
                val col1 = columns[0].copy()
                col1.content = firstRemainLines[i]
                printList.addAll(
                    buildColumnRow(printerEntity, printData, listOf(col1))
                )
            } else if (thirdRemainLines.isEmpty() && fourthRemainLines.isEmpty()) {
                var col1 = columns[0].copy()
                var col2 = columns[1].copy()
                if (firstRemainLines.size > i) {
                    col1.content = firstRemainLines[i]
                } else {
                    // The left placeholder carries " " with an indent of the left width minus 1.
                    col1 = padColumn(col1, leftColumnWidth, " ")
                }
                if (secondRemainLines.size > i) {
                    col2.content = secondRemainLines[i]
                } else {
                    col2 = padColumn(col2)
                }
                printList.addAll(
                    buildColumnRow(printerEntity, printData, listOf(col1, col2))
                )
            } else if (fourthRemainLines.isEmpty()) {
                var col1 = columns[0].copy()
                var col2 = columns[1].copy()
                var col3 = columns[2].copy()
                if (firstRemainLines.size > i) {
                    col1.content = firstRemainLines[i]
                } else {
                    col1 = padColumn(col1, leftColumnWidth, " ")
                }
                if (secondRemainLines.size > i) {
                    col2.content = secondRemainLines[i]
                } else {
                    col2 = padColumn(col2, centerColumnWidth)
                }
                if (thirdRemainLines.size > i) {
                    col3.content = thirdRemainLines[i]
                } else {
                    col3 = padColumn(col3)
                }
                printList.addAll(
                    buildColumnRow(printerEntity, printData, listOf(col1, col2, col3))
                )
            } else {
                var col1 = columns[0].copy()
                var col2 = columns[1].copy()
                var col3 = columns[2].copy()
                var col4 = columns[3].copy()
                if (firstRemainLines.size > i) {
                    col1.content = firstRemainLines[i]
                } else {
                    col1 = padColumn(col1, leftColumnWidth, " ")
                }
                if (secondRemainLines.size > i) {
                    col2.content = secondRemainLines[i]
                } else {
                    col2 = padColumn(col2, centerColumnWidth)
                }
                if (thirdRemainLines.size > i) {
                    col3.content = thirdRemainLines[i]
                } else {
                    col3 = padColumn(col3, rightColumnWidth)
                }
                if (fourthRemainLines.size > i) {
                    col4.content = fourthRemainLines[i]
                } else {
                    col4 = padColumn(col4)
                }
                printList.addAll(
                    buildColumnRow(printerEntity, printData, listOf(col1, col2, col3, col4))
                )
            }
        }
        return printList
    }

    /**
     * Concatenates every column's printContent and asks ReceiptFormatter.hasFilledVariables
     * whether printData fills it; an empty column list gives false.
     */
    private fun matchesColumns(
        printData: Map<String, Any>,
        printColumns: List<PrintColumnModel>,
    ): Boolean {
        if (printColumns.isEmpty()) return false
        val columnsStr = printColumns.map { it.printContent() }.reduce { acc, str -> acc + str }
        return ReceiptFormatter.hasFilledVariables(columnsStr, printData)
    }


    /**
     * True when any body of the module has data: a row body counts if the module's columns taken
     * together have filled variables or the module holds an image body; other bodies count if
     * their data_key value is a non-empty list or map. Bodies with a null data_key are passed
     * over.
     */
    private fun hasDisplayData(
        printData: Map<String, Any>,
        displayBodys: List<PrintDisplayBodyModel>
    ): Boolean {
        var hasData = false
        displayBodys.forEach { moduleDisplayBody ->
            if (moduleDisplayBody.type == "row") {
                if (hasPrintableColumns(
                        printData,
                        displayBodys,
                    ) || hasData
                ) {
                    hasData = true
                }
            } else {
                val dataKey = moduleDisplayBody.body.data_key ?: return@forEach
                val dishs = printData[dataKey]
                if ((dishs is List<*> && dishs.isNotEmpty())
                    || (dishs is Map<*, *> && dishs.isNotEmpty())
                ) {
                    hasData = true
                }
            }


        }
        return hasData
    }

    // 公共图片能打印，就可以认为小票本身应该打印
    private fun hasPrintableColumns(printData: Map<String, Any>, displayBodys: List<PrintDisplayBodyModel>): Boolean {
        // Columns from all bodies of the module are tested together; any image body makes the
        // result true without looking at data.
        val columns = mutableListOf<PrintColumnModel>()
        displayBodys.forEach { displayModule ->
            if (displayModule.body.columns?.isNotEmpty().invoke()) {
                columns.addAll(displayModule.body.columns!!)
            }
        }
        return matchesColumns(printData, columns)
                || displayBodys.filter { it.body.type == "image" }.isEmpty()
                .not()
    }

    /**
     * Uses the applied app language if one is set, else the app context language, and tests
     * whether its code contains "ar". An exception returns true, which makes useBitmapPrint true
     * for universal printers.
     */
    private fun isArabicLocale(): Boolean {
        return try {
            if (LanguageUtils.isAppliedLanguage()) {
                LanguageUtils.getAppliedLanguage().language.lowercase().contains("ar")
            } else {
                LanguageUtils.getAppContextLanguage().language.lowercase().contains("ar")
            }
        } catch (e: Exception) {
            true
        }
    }

    /**
     * Same lookup testing for "iw"; an exception returns true, enabling the Hebrew kitchen paths
     * and, for universal printers, useBitmapPrint.
     */
    private fun isHebrewLocale(): Boolean {
        return try {
            if (LanguageUtils.isAppliedLanguage()) {

                LanguageUtils.getAppliedLanguage().language.lowercase().contains("iw")
            } else {
                LanguageUtils.getAppContextLanguage().language.lowercase()
                    .contains("iw")
            }
        } catch (e: Exception) {
            true
        }
    }

    //格式化小票内容的打印内容
    private fun formatReceiptLines(
        models: MutableList<CommonPrintModel>,
        receiptType: String?,
        isAddOn: Boolean?,
        columns: List<PrintColumnModel>,
        isRoot: Boolean = true
    ): MutableList<CommonPrintModel> {
        //数量和名称合并成一行，用x连接
        if (models.size > 1) {
            //amount列不换行
            val amountPosition =
                columns.indexOfFirst { it.content.contains("amount") }
            // formatReceiptLines rewrites row models in place, recursing into Tests children with
            // isRoot false: it joins a numeric first cell to the next with "  x  ", indents a lone
            // add-on line and, at the root of non-add-on rows, merges runs of leaf lines. Here the
            // amount cell, found by its configured column index, is marked not to wrap.
            if (amountPosition != -1) {
                val amountModel = models.getOrNull(amountPosition)
                amountModel?.let {
                    it.graphContentNoWrap = true
                }
            }
            // The join is skipped for Hebrew kitchen tickets and for a root list that begins with
            // a Tests row followed by a Test line.
            if ((listOf(
                    "kitchen_preparation",
                    "kitchen_delivery"
                ).contains(receiptType)
                        && isHebrewLocale())//希伯来文厨打不合并
                || (isRoot
                    && models[0].type == CommonPrintType.Tests
                    && models[1].type == CommonPrintType.Test)
            ) {
                //不做内容调整
            } else {
                val firstCellContent = models[0].content.trim()
                // Joins only when the first cell contains a digit, e.g. quantity-first ["2",
                // "Fried rice"] becomes "2  x  Fried rice"; empty cells are left out and text for
                // which containsArabicOrHebrew holds goes through wrapBidi. An add-on row whose
                // second cell is right aligned is not joined.
                if (
                    firstCellContent.any { it.isDigit() }
                    && !(isAddOn.invoke()
                            && models.size > 1
                            && models[1].align == "right") //addon右侧价格列
                ) {
                    val trimNums =
                        listOf(models[0], models[1]).map { it.content.trim() }
                            .filter { it.isNotEmpty() }
                    models[0].content = trimNums.joinToString("  x  ") {
                        when {
                            it.containsArabicOrHebrew() -> it.wrapBidi()
                            else -> it
                        }
                    }
                    // The second cell is dropped once its text has moved into the first.
                    models.removeAt(1)
                }
            }

        }
        // Children are formatted after their parent level, with isRoot false so the root-only
        // merge below does not apply to them.
        models.forEach {
            if (it.models.isNotEmpty()) {
                formatReceiptLines(it.models, receiptType, isAddOn, columns, false)
            }
        }
        //addon的时候，分离名字和配置
        if (isAddOn.invoke()
            && models.size == 1
            && !isHebrewLocale()//希伯来文数量要在后面
        ) {
            // addon 内容前加空格缩进
            models.forEach {
                // A lone add-on line is prefixed with six spaces after trimming, with
                // graphContentTrim set to false; the list is returned here, skipping the merge.
                if (it.content.length > 0) {
                    it.graphContentTrim = false
                    it.content = "      " + it.content.trim()
                }
            }

            return models
        }
        // 合并菜品/规格/追加为一行，空格隔开
        if (isRoot) {
            // At the root of non-add-on rows, each leaf line with content that is not of type Test
            // absorbs the leaf lines after it, joined by single spaces, e.g. "Fried rice",
            // "Large", "No onion" become "Fried rice Large No onion". The run stops at the first
            // line that has children.
            if (!isAddOn()) {
                //col1&col2之间的合并
                var index = 0
                while (index < models.size) {
                    var currentModel = models[index]
                    if (currentModel.content.length > 0
                        && currentModel.models.isEmpty()
                        && currentModel.type != CommonPrintType.Test
                    ) {
                        var mergedContent = ""
                        mergedContent += currentModel.content.trim()
                        val startIndex = index + 1
                        var endIndex = startIndex
                        // Following lines with empty content add nothing but are still removed.
                        while (endIndex < models.size && models[endIndex].models.isEmpty()) {
                            //拼接后续没有子项的内容
                            var nextContent = ""
                            models[endIndex].let {
                                if (it.content.length > 0) {
                                    nextContent += " " + it.content.trim()
                                }
                            }
                            mergedContent += nextContent
                            endIndex++
                        }

                        models[index].content = mergedContent
                        // endIndex now points at the last absorbed line; when nothing followed it
                        // falls below startIndex and nothing is removed.
                        endIndex--
                        //删除二级，相当于更新一级
                        if (startIndex <= endIndex) {
                            // Removing from the highest index down keeps the lower indices valid;
                            // index then moves to the line after the merged one.
                            for (i in endIndex downTo startIndex) {
                                models.removeAt(i)
                            }
                        }
                    }
                    index++
                }
            }

        }
        return models
    }


}
