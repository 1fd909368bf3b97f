/*
 * Turns a list of CommonPrintModel rows into printer output, either as a StarXpand command builder
 * or as one ESC/POS byte array. Both builders follow the same flow. Text rows (Test) and
 * multi-cell table rows (Tests) are laid out as Android views on a PrintLayoutGenerator. Whenever
 * an image, QR code or cut is reached, or the list ends, the pending layout is taken out as a
 * bitmap or byte block, so output keeps the input order. Table column widths are shares of 10
 * taken from measured text, and isRight mirrors column order and swaps left and right gravity.
 */
package printer.receipt

import android.graphics.Paint
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.collection.ArrayMap
import byteutil.ByteArrayUtils
import com.fensaren.data.printer.common_template.CommonPrintType
import com.fensaren.project_common.new_printer.VerticalScaleTextView
import com.starmicronics.stario10.starxpandcommand.printer.Alignment
import com.starmicronics.stario10.starxpandcommand.printer.CutType
import com.starmicronics.stario10.starxpandcommand.printer.QRCodeLevel
import com.starmicronics.stario10.starxpandcommand.printer.QRCodeModel
import printer.escpos.EscPosCommands
import printer.escpos.EscPosEncoder
import label.ReceiptBuilder as PrintLayoutGenerator
import app.printer2.CommonPrintModel
import app.printer2.buildQrCodeBytes
import app.printer2.decodeImageBitmap
import app.printer2.toImageBytes
import com.starmicronics.stario10.starxpandcommand.StarXpandCommandBuilder as CommandBuilder
import com.starmicronics.stario10.starxpandcommand.DocumentBuilder
import com.starmicronics.stario10.starxpandcommand.printer.ImageContent
import com.starmicronics.stario10.starxpandcommand.printer.QrCodeContent

/**
 * Has no fields. Each build call creates its own PrintLayoutGenerator and output list, so calls
 * share no layout state.
 */
object ReceiptBuilder {

    /**
     * For each column position, finds the trimmed cell text with the largest measured width across
     * all rows. Callers pass one group from groupBy on cell count, so rows is nonempty and every
     * row has rows[0].models.size cells. When widths tie, the earlier text is kept. A column whose
     * cells all measure 0 stays an empty string. Example: cells "Qty" and "12" in column 0,
     * measuring 30 and 20, leave "Qty".
     */
    private fun widestColumnTexts(
        rows: List<CommonPrintModel>,
        layoutGenerator: PrintLayoutGenerator,
        measuredText: VerticalScaleTextView
    ): List<String> {
        val maxColumns = rows[0].models.size
        val widestTexts = MutableList(maxColumns) { "" }
        val maxWidths = MutableList(maxColumns) { 0f }
        rows.forEach { row ->
            row.models.forEachIndexed { index, commonPrintModel ->
                val content = commonPrintModel.content.trim()
                val width = layoutGenerator.measureTextBounds(measuredText, content)
                if (width > maxWidths[index]) {
                    maxWidths[index] = width
                    widestTexts[index] = content
                }
            }
        }
        return widestTexts
    }

    // MARK: - StarXpand commands path

    fun buildCommands(
        models: List<CommonPrintModel>,
        paperWidth: Int,
        isRight: Boolean,
        printerResolution: String,
        manuallyPaperWidthPx: Int
    ): CommandBuilder {
        // Each layout flush, alignment, image, QR code and cut is added to report as its own small
        // sub-builder, in input order.
        val report = CommandBuilder()
        val layoutGenerator = PrintLayoutGenerator(paperWidth, printerResolution, manuallyPaperWidthPx)

        // This one empty text view is reused for every measurement below, so all widths come from
        // the same text settings.
        val measuredText = layoutGenerator.createTextView("")
        val tableTemplates = models.map {
            it to it.models.joinToString { model -> expandText(model.content.trim(), model) }
        }
        // Only Tests rows with more than two cells are grouped, keyed by cell count. This gives
        // every table with the same column count the same column texts, so their columns line up
        // down the receipt.
        val tableMap = tableTemplates.filter { (printModel, _) ->
            printModel.type == CommonPrintType.Tests && printModel.models.size > 2
        }
            .map { it.first }
            .groupBy { it.models.size }

        val widestTestText = tableMap.mapValuesTo(ArrayMap<Int, List<String>>()) {
            widestColumnTexts(it.value, layoutGenerator, measuredText)
        }

        // Text laid out earlier is flushed as a bitmap first, so it prints above the image.
        // Alignment then comes from model.align (any value other than center or right means left),
        // followed by the decoded bitmap. If decoding gives null, the image is skipped.
        fun appendImageCommands(model: CommonPrintModel) {
            layoutGenerator.takeBitmap()?.let { bitmap ->
                report.add(
                    CommandBuilder().addDocument(
                        DocumentBuilder().appendImage(ImageContent(bitmap, bitmap.width))
                    )
                )
            }
            when (model.align) {
                "center" -> report.add(CommandBuilder().addDocument(DocumentBuilder().appendAlignment(Alignment.Center)))
                "right" -> report.add(CommandBuilder().addDocument(DocumentBuilder().appendAlignment(Alignment.Right)))
                else -> report.add(CommandBuilder().addDocument(DocumentBuilder().appendAlignment(Alignment.Left)))
            }
            model.decodeImageBitmap()?.let { bitmap ->
                report.add(
                    CommandBuilder().addDocument(
                        DocumentBuilder().appendImage(ImageContent(bitmap, bitmap.width))
                    )
                )
            }
        }

        // Uses the same flush-then-align order as images, then adds a Model2 QR code at level M
        // built from the raw content. Module size is 18 when paperWidth is 80 and 12 for any other
        // width.
        fun appendQrCodeCommands(model: CommonPrintModel) {
            layoutGenerator.takeBitmap()?.let { bitmap ->
                report.add(
                    CommandBuilder().addDocument(
                        DocumentBuilder().appendImage(ImageContent(bitmap, bitmap.width))
                    )
                )
            }
            when (model.align) {
                "center" -> report.add(CommandBuilder().addDocument(DocumentBuilder().appendAlignment(Alignment.Center)))
                "right" -> report.add(CommandBuilder().addDocument(DocumentBuilder().appendAlignment(Alignment.Right)))
                else -> report.add(CommandBuilder().addDocument(DocumentBuilder().appendAlignment(Alignment.Left)))
            }
            report.add(
                CommandBuilder().addDocument(
                    DocumentBuilder().appendQrCode(
                        QrCodeContent(model.content)
                            .withModel(QRCodeModel.Model2)
                            .withSize(if (paperWidth == 80) 18 else 12)
                            .withLevel(QRCodeLevel.M)
                    )
                )
            )
        }

        // Flushes the pending layout first, so the partial cut falls after all text that came
        // before it.
        fun appendCutCommand() {
            layoutGenerator.takeBitmap()?.let { bitmap ->
                report.add(
                    CommandBuilder().addDocument(
                        DocumentBuilder().appendImage(ImageContent(bitmap, bitmap.width))
                    )
                )
            }
            report.add(CommandBuilder().addDocument(DocumentBuilder().appendCut(CutType.Partial)))
        }

        for (printModel in models) {
            when (printModel.type) {
                CommonPrintType.Test -> {
                    // Content is trimmed before the checks, so a row of only spaces becomes a
                    // blank line.
                    val content = printModel.content.trim()
                    if (content.isBlank()) {
                        layoutGenerator.addBlankLine()
                    } else if (content.contains("---------") && (content.lines().size == 1)) {
                        layoutGenerator.addDashedLine()
                    } else if (content.contains("---------") && (content.lines().size != 1)) {
                        layoutGenerator.addDashedTextLine(content.replace("-", ""))
                    } else {
                        val gravity = if (isRight) getRightGravity(printModel) else getLeftGravity(printModel)
                        val layout = layoutGenerator.addColumns(1, listOf(gravity)).first()
                        // Font scale for a manually set paper width. Example: 384 px over a
                        // resolved width of 576 gives about 0.667. With no manual width (0), the
                        // scale stays 1.0.
                        val resolutionRatio = if (manuallyPaperWidthPx != 0) manuallyPaperWidthPx.toDouble() / layoutGenerator.resolvePaperWidth(paperWidth, printerResolution) else 1.0
                        addTextToLayout(layoutGenerator, layout, content, printModel, isRight, resolutionRatio)
                    }
                }
                CommonPrintType.Tests -> {
                    // width is the measured length of all cells joined with Kotlin's default ", "
                    // separator, so the per-cell shares computed below add up to a little under
                    // 10.
                    val width = if (printModel.models.size > 2) {
                        // Wide tables measure their group's widest texts instead of this row's own
                        // cells. The fallback to the row's cells applies only when the lookup
                        // returns nothing.
                        val tableTexts = widestTestText[printModel.models.size].orEmpty()
                        if (tableTexts.isNotEmpty()) {
                            layoutGenerator.measureTextBounds(
                                textView = measuredText,
                                text = tableTexts.joinToString { it.trim() }
                            )
                        } else {
                            layoutGenerator.measureTextBounds(
                                textView = measuredText,
                                text = printModel.models.joinToString { model ->
                                    expandText(model.content.trim(), model)
                                }
                            )
                        }
                    } else {
                        layoutGenerator.measureTextBounds(
                            textView = measuredText,
                            text = printModel.models.joinToString { model ->
                                expandText(model.content.trim(), model)
                            }
                        )
                    }

                    // Each column's share is its measured text width divided by the joined width,
                    // times 10. Example: cells measuring 40, 100 and 60 against a joined width of
                    // 220 give about 1.82, 4.55 and 2.73, summing to about 9.1.
                    val widths = (if (printModel.models.size > 2) {
                        val tableTexts = widestTestText[printModel.models.size].orEmpty()
                        if (tableTexts.isNotEmpty()) {
                            tableTexts.map {
                                val text = it.trim()
                                text to layoutGenerator.measureTextBounds(
                                    textView = measuredText,
                                    text = text
                                ) / width * 10
                            }
                        } else {
                            printModel.models.map {
                                val text = expandText(it.content, it)
                                text to layoutGenerator.measureTextBounds(
                                    textView = measuredText,
                                    text = text
                                ) / width * 10
                            }
                        }
                    } else {
                        printModel.models.map {
                            val text = expandText(it.content, it)
                            text to layoutGenerator.measureTextBounds(
                                textView = measuredText,
                                text = text
                            ) / width * 10
                        }
                    }).map { it.second.toDouble() }.toMutableList()

                    // Give the remainder up to 10 to the outermost column
                    if (widths.isNotEmpty()) {
                        // Continuing the example, the 0.9 left over goes to the last column (the
                        // first when isRight). That gives 1.82, 4.55 and 3.64, so the shares total
                        // 10.
                        val total = widths.sum()
                        val remaining = 10 - total
                        val targetIndex = if (isRight) 0 else widths.lastIndex
                        widths[targetIndex] = widths[targetIndex] + remaining
                    }

                    // Recorded after the remainder step, so that whatever the clamp below adds can
                    // be taken back and the total stays at this value.
                    val totalWidth = widths.sum()

                    // Tables of one or two columns get at least 1 of 10 per column, so a short
                    // cell is not squeezed to nothing.
                    if (widths.size <= 2) {
                        for (i in widths.indices) {
                            if (widths[i] < 1.0) {
                                widths[i] = 1.0
                            }
                        }
                    }

                    // Whatever the clamp added is taken back from the widest column. Example: 0.4
                    // and 9.6 become 1.0 and 9.6, adjust is 0.6, and the widest column drops to
                    // 9.0, keeping the total at 10.
                    val adjust = widths.sum() - totalWidth
                    if (adjust != 0.0) {
                        val maxIndex = widths.indexOf(widths.max())
                        widths[maxIndex] = widths[maxIndex] - adjust
                    }

                    val count = printModel.models.size
                    // Column gravity always comes from getLeftGravity. The mirrored gravity for
                    // isRight is applied to each text view in createTextView.
                    val gravities = printModel.models.map { getLeftGravity(it) }
                    // In right-to-left mode the widths are reversed and each cell goes to the
                    // mirrored layout index. The first cell therefore lands in the rightmost
                    // column and keeps its own width.
                    val columnWidths = if (isRight) widths.reversed() else widths
                    val layouts = layoutGenerator.addColumns(count, gravities, columnWidths)

                    for ((index, cellModel) in printModel.models.withIndex()) {
                        val cellContent = cellModel.content.trim()
                        // A blank cell adds no view, but its column and width are still kept.
                        if (cellContent.isNotBlank()) {
                            val layoutIndex = if (isRight) (printModel.models.size - 1 - index) else index
                            val layout = layouts[layoutIndex]
                            val resolutionRatio = if (manuallyPaperWidthPx != 0) manuallyPaperWidthPx.toDouble() / layoutGenerator.resolvePaperWidth(paperWidth, printerResolution) else 1.0
                            addTextToLayout(layoutGenerator, layout, cellContent, cellModel, isRight, resolutionRatio)
                        }
                    }
                }
                CommonPrintType.Image -> {
                    appendImageCommands(printModel)
                }
                CommonPrintType.QRCode -> {
                    appendQrCodeCommands(printModel)
                }
                CommonPrintType.Cut -> {
                    appendCutCommand()
                }
                else -> Unit
            }
        }

        // Flushes text laid out after the last image, QR code or cut. If the root has no children,
        // nothing more is added.
        if (layoutGenerator.root.childCount > 0) {
            layoutGenerator.takeBitmap()?.let { bitmap ->
                report.add(
                    CommandBuilder().addDocument(
                        DocumentBuilder().appendImage(ImageContent(bitmap, bitmap.width))
                    )
                )
            }
        }
        return report
    }

    // MARK: - Byte array path

    fun buildPrintData(
        models: List<CommonPrintModel>,
        paperWidth: Int = 80,
        isRight: Boolean = false,
        printerResolution: String = "",
        manuallyPaperWidthPx: Int = 0
    ): ByteArray {
        // Byte-array counterpart of buildCommands. Flushed layout, image, QR code and cut bytes
        // are collected as separate blocks in input order and joined into one array at the end.
        val commands = mutableListOf<ByteArray>()
        val layoutGenerator = PrintLayoutGenerator(paperWidth, printerResolution, manuallyPaperWidthPx)

        val measuredText = layoutGenerator.createTextView("")
        val tableTemplates = models.map {
            it to it.models.joinToString { model -> expandText(model.content.trim(), model) }
        }
        val tableMap = tableTemplates.filter { (printModel, _) ->
            printModel.type == CommonPrintType.Tests && printModel.models.size > 2
        }
            .map { it.first }
            .groupBy { it.models.size }

        val widestTestText = tableMap.mapValuesTo(ArrayMap<Int, List<String>>()) {
            widestColumnTexts(it.value, layoutGenerator, measuredText)
        }

        fun appendImageCommands(model: CommonPrintModel) {
            val alignCmd = when (model.align) {
                "center" -> byteArrayOf()
                "right" -> byteArrayOf()
                else -> byteArrayOf()
            }
            commands.addAll(listOf(alignCmd))
            // Pending text is flushed as ESC/POS bytes before the image bytes, so it prints above
            // them. A null image conversion adds nothing.
            layoutGenerator.takeEscPosBytes()?.let { commands.add(it) }
            model.toImageBytes()?.let { commands.add(it) }
        }

        fun appendQrCodeCommands(model: CommonPrintModel) {
            val alignCmd = when (model.align) {
                "center" -> byteArrayOf()
                "right" -> byteArrayOf()
                else -> byteArrayOf()
            }
            commands.addAll(listOf(alignCmd))
            layoutGenerator.takeEscPosBytes()?.let { commands.add(it) }
            // The QR bytes come after any flushed text, in the same order as images.
            commands.add(model.buildQrCodeBytes())
        }

        fun appendCutCommand() {
            // Flushing before the cut bytes keeps the cut after all earlier rows.
            layoutGenerator.takeEscPosBytes()?.let { commands.add(it) }
            EscPosEncoder.setCutMode(66)
            commands.add(EscPosCommands.cutCommand)
        }

        for (printModel in models) {
            when (printModel.type) {
                CommonPrintType.Test -> {
                    // Unlike buildCommands, trimming here depends on graphContentTrim, so leading
                    // and trailing spaces can be kept. When trimming is off, the blank and dash
                    // checks see the untrimmed text.
                    val content = if (printModel.graphContentTrim) printModel.content.trim() else printModel.content
                    if (content.isBlank()) {
                        layoutGenerator.addBlankLine()
                    } else if (content.contains("---------") && content.lines().size == 1) {
                        layoutGenerator.addDashedLine()
                    } else if (content.contains("---------") && content.lines().size != 1) {
                        layoutGenerator.addDashedTextLine(content.replace("-", ""))
                    } else {
                        val gravity = if (isRight) getRightGravity(printModel) else getLeftGravity(printModel)
                        val layout = layoutGenerator.addColumns(1, listOf(gravity)).first()
                        val resolutionRatio = if (manuallyPaperWidthPx != 0) manuallyPaperWidthPx.toDouble() / layoutGenerator.resolvePaperWidth(paperWidth, printerResolution) else 1.0
                        addTextToLayout(layoutGenerator, layout, content, printModel, isRight, resolutionRatio)
                    }
                }
                CommonPrintType.Tests -> {
                    val width = if (printModel.models.size > 2) {
                        val tableTexts = widestTestText[printModel.models.size].orEmpty()
                        if (tableTexts.isNotEmpty()) {
                            layoutGenerator.measureTextBounds(
                                textView = measuredText,
                                text = tableTexts.joinToString { it.trim() }
                            )
                        } else {
                            layoutGenerator.measureTextBounds(
                                textView = measuredText,
                                text = printModel.models.joinToString { model ->
                                    expandText(model.content.trim(), model)
                                }
                            )
                        }
                    } else {
                        layoutGenerator.measureTextBounds(
                            textView = measuredText,
                            text = printModel.models.joinToString { model ->
                                expandText(model.content.trim(), model)
                            }
                        )
                    }

                    val widths = (if (printModel.models.size > 2) {
                        val tableTexts = widestTestText[printModel.models.size].orEmpty()
                        if (tableTexts.isNotEmpty()) {
                            tableTexts.map {
                                val text = it.trim()
                                text to layoutGenerator.measureTextBounds(
                                    textView = measuredText,
                                    text = text
                                ) / width * 10
                            }
                        } else {
                            printModel.models.map {
                                val text = expandText(it.content, it)
                                text to layoutGenerator.measureTextBounds(
                                    textView = measuredText,
                                    text = text
                                ) / width * 10
                            }
                        }
                    } else {
                        // For tables of up to two cells, a graphContentNoWrap cell is sized from
                        // its measured width over the full contentWidth, plus 0.5, instead of its
                        // share of the joined width. Example: a 300 px cell on a 576 px content
                        // width gets 300/576*10+0.5, about 5.71.
                        printModel.models.map {
                            val text = expandText(it.content, it)
                            val w = (if (it.graphContentNoWrap) layoutGenerator.measureTextWidth(measuredText, text)
                                        else layoutGenerator.measureTextBounds(measuredText, text)) /
                                (if (it.graphContentNoWrap) layoutGenerator.contentWidth.toFloat() else width) * 10 + if (it.graphContentNoWrap) 0.5f else 0.0f
                            text to w
                        }
                    }).map { it.second.toDouble() }.toMutableList()

                    if (widths.size <= 2) {
                        for (i in widths.indices) {
                            if (widths[i] < 1.0) {
                                widths[i] = 1.0
                            }
                        }
                    }
                    // There is no remainder step here. After the clamp, the widest column absorbs
                    // the whole difference from 10. Example: 1.82, 4.55 and 2.73 (sum 9.1) give
                    // adjust of -0.9, so the middle column grows to about 5.45.
                    val adjust = widths.sum() - 10
                    if (adjust != 0.0) {
                        val maxIndex = widths.indexOf(widths.max())
                        widths[maxIndex] = widths[maxIndex] - adjust
                    }

                    val count = printModel.models.size
                    val gravities = printModel.models.map { getLeftGravity(it) }
                    val columnWidths = if (isRight) widths.reversed() else widths
                    val layouts = layoutGenerator.addColumns(count, gravities, columnWidths)

                    for ((index, cellModel) in printModel.models.withIndex()) {
                        val cellContent = cellModel.content.trim()
                        if (cellContent.isNotBlank()) {
                            val layoutIndex = if (isRight) (printModel.models.size - 1 - index) else index
                            val layout = layouts[layoutIndex]
                            val resolutionRatio = if (manuallyPaperWidthPx != 0) manuallyPaperWidthPx.toDouble() / layoutGenerator.resolvePaperWidth(paperWidth, printerResolution) else 1.0
                            addTextToLayout(layoutGenerator, layout, cellContent, cellModel, isRight, resolutionRatio)
                        }
                    }
                }
                CommonPrintType.Image -> {
                    appendImageCommands(printModel)
                }
                CommonPrintType.QRCode -> {
                    appendQrCodeCommands(printModel)
                }
                CommonPrintType.Cut -> {
                    appendCutCommand()
                }
                else -> Unit
            }
        }

        if (layoutGenerator.root.childCount > 0) {
            // Flushes whatever was laid out after the last image, QR code or cut.
            layoutGenerator.takeEscPosBytes()?.let { commands.add(it) }
        }
        // Blocks are joined in the order they were added, which is the printing order.
        return ByteArrayUtils.byteArraysToBytes(commands.toTypedArray())
    }

    /**
     * Maps a model's align value to a gravity. Any value other than center or right maps to LEFT.
     */
    private fun getLeftGravity(model: CommonPrintModel) = when (model.align) {
        "center" -> Gravity.CENTER_HORIZONTAL
        "right" -> Gravity.RIGHT
        else -> Gravity.LEFT
    }

    /**
     * Mirror of getLeftGravity for right-to-left output. Right maps to LEFT and the default maps
     * to RIGHT, while center stays centered.
     */
    private fun getRightGravity(model: CommonPrintModel) = when (model.align) {
        "center" -> Gravity.CENTER_HORIZONTAL
        "right" -> Gravity.LEFT
        else -> Gravity.RIGHT
    }

    /**
     * Adds one text view per part of text to the given column layout. When text is split, blank
     * parts are skipped. Parts that pass the inner check are replaced by model.arStr, or dropped
     * if it is null. Other parts are kept, trimmed only when graphContentTrim is set. Every view
     * gets the same size, bold, gravity and strike-through settings from the model.
     */
    private fun addTextToLayout(
        layoutGenerator: PrintLayoutGenerator,
        layout: LinearLayout,
        text: String,
        model: CommonPrintModel,
        isRight: Boolean,
        resolutionRatio: Double
    ) {
        if (text.contains("")) {
            for (segment in text.split("")) {
                if (segment.isBlank()) continue
                if (segment.contains("")) {
                    if (model.arStr != null) {
                        val content = if (model.graphContentTrim) model.arStr!!.trim() else model.arStr!!
                        layout.addView(createTextView(layoutGenerator, content, model, isRight, resolutionRatio))
                    }
                } else {
                    val content = if (model.graphContentTrim) segment.trim() else segment
                    layout.addView(createTextView(layoutGenerator, content, model, isRight, resolutionRatio))
                }
            }
        } else {
            layout.addView(createTextView(layoutGenerator, text, model, isRight, resolutionRatio))
        }
    }

    /**
     * Builds the string used only for measuring. It uses the same split and substitution as
     * addTextToLayout, with three differences: parts are always trimmed, a null arStr becomes
     * empty, and parts are joined with nothing between them. This keeps measured column widths
     * close to the text that is actually drawn.
     */
    private fun expandText(text: String, model: CommonPrintModel): String {
        return if (text.contains("")) {
            text.split("").joinToString("") { segment ->
                if (segment.isBlank()) ""
                else if (segment.contains("")) (model.arStr ?: "")
                else segment.trim()
            }.trim()
        } else text.trim()
    }

    /**
     * Text size is graphPrintTextSize times resolutionRatio, with the ratio raised to at least
     * 0.6, then cut to a whole number. Example: size 24 at ratio 0.5 uses 0.6 and gives 14.4,
     * truncated to 14. At ratio 1.0 the size stays 24.
     */
    private fun createTextView(
        layoutGenerator: PrintLayoutGenerator,
        text: String,
        model: CommonPrintModel,
        isRight: Boolean,
        resolutionRatio: Double
    ): TextView {
        val ratio = if (resolutionRatio < 0.6) 0.6 else resolutionRatio
        val textSize = (model.graphPrintTextSize * ratio).toInt().toFloat()

        val textView = layoutGenerator.createTextView(
            text = text,
            boldTypeface = model.bold,
            textSize = textSize
        )
        textView.gravity = if (isRight) getRightGravity(model) else getLeftGravity(model)
        if (model.strikeThrough) {
            // OR-ing in the strike flag keeps any paint flags the view already has.
            textView.paintFlags = textView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
        return textView
    }

}
