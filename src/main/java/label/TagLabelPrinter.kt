/*
 * Turns a TagPrinterDataModel into a printed tag label on a TSPL printer, either by drawing a
 * bitmap with Android Canvas and sending it as an image, or by emitting TSPL text and QR commands
 * row by row. The text path keeps a vertical cursor in this singleton: resetCursorY must run
 * before the first row and advanceCursor after each row, so prints running at once would move the
 * same cursor. Row widths for text are counted in character units by measureWidth, which
 * alignLeftRight and wrapText use to pad and break lines. The locale checks report whether the
 * default language is Khmer, Hebrew or Arabic.
 */
package label

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import androidx.core.graphics.withTranslation
import app.format.TimezoneDateManager
import com.blankj.utilcode.util.LogUtils
import com.fensaren.project_common.new_printer.model.TagPrinterDataModel
import java.util.Locale
import tspl.TsplConnection

/**
 * 标签打印工具类
 */
object TagLabelPrinter {

    /**
     * Left x of every TSPL text row, in printer dots; no code here changes it.
     */
    private var startX = 22
    /**
     * Y in dots where the next TSPL text row starts; reset to 40 by resetCursorY and grown by
     * advanceCursor. As object state it is shared by every caller.
     */
    private var cursorY = 40
    private val lineSpacing = 8
    /**
     * Matches one character in the range U+4E00 to U+9FA5; measureWidth counts only these as
     * double width, so CJK punctuation, kana and Hangul count as one.
     */
    private val cjkPattern = Regex("[\u4E00-\u9FA5]")

    /**
     * Render a label bitmap from TagPrinterDataModel.
     *
     * @param data Tag print data
     * @param paperWidthMm Paper width in mm: >=45 for 50mm label, <45 for 40mm label
     * @param dpi Printer DPI, default 203
     */
    fun renderLabelBitmap(
        data: TagPrinterDataModel,
        paperWidthMm: Int,
        dpi: Int = 203,
        densityScale: Float = 2.0F,
    ): Bitmap {
        // Paper width in dots: 50mm at 203 dpi gives 50 / 25.4 * 203 = 399.6, truncated to 399;
        // 40mm gives 319.
        val paperWidth = (paperWidthMm / 25.4F * dpi).toInt()
        val is50mm = paperWidthMm >= 45
        // All spacing scales with densityScale; at the default 2.0 padding is 20px, the line gap
        // 16px and the QR box 120px.
        val paddingPx = 10F * densityScale
        val lineGapPx = 8F * densityScale
        val qrRightMargin = 60F * densityScale
        val densityAwareTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            isSubpixelText = true
        }
        // Fixed tall scratch canvas; content is drawn top-down and cropped to the used height at
        // the end, so anything drawn past 2500px is cut off.
        val canvasHeightPx = 2500
        val labelBmp = Bitmap.createBitmap(paperWidth, canvasHeightPx, Bitmap.Config.ARGB_8888)
        val labelCanvas = Canvas(labelBmp)
        labelCanvas.drawColor(Color.WHITE)
        var drawY = 0f

        val qrReserve = qrRightMargin
        val hasQrCode = data.qrCode.isNotEmpty()

        // === ROW 1: Pickup code + QR code (or order type text) ===
        drawY += paddingPx
        // Small text size, 24px at scale 2; it also serves as the left indent added to paddingPx,
        // so most text starts at x 44.
        val size24cap = 12F * densityScale
        drawY += size24cap
        densityAwareTextPaint.textSize = size24cap
        densityAwareTextPaint.isFakeBoldText = false
        labelCanvas.drawText(data.pickUpCode, paddingPx + size24cap, drawY, densityAwareTextPaint)

        if (hasQrCode) {
            // Draw QR code on the right side
            val qrPx = 60F * densityScale
            val qrBmp = LabelPrinter.createQrBitmap(data.qrCode, qrPx.toInt())
            if (qrBmp != null) {
                // The QR top is drawY - size24cap, the top of the row at y 20, and its right edge
                // sits paddingPx from the paper edge: on 50mm that is x 399 - 20 - 120 = 259.
                labelCanvas.drawBitmap(qrBmp, paperWidth - paddingPx - qrPx, drawY - size24cap, null)
            }
        } else {
            // No QR code: show order type as text on the right
            densityAwareTextPaint.textAlign = Paint.Align.RIGHT
            // Right alignment makes x the end of the text; alignment goes back to LEFT because
            // later rows reuse the same paint.
            labelCanvas.drawText(data.orderType, paperWidth - paddingPx, drawY, densityAwareTextPaint)
            densityAwareTextPaint.textAlign = Paint.Align.LEFT
        }
        // The dish count gets its own second row when a QR code is present or the label is 40mm.
        // Traced at scale 2 with a QR: baseline 44 + 24 + 16 = 84, then drawY = max(84 + 24, 120 +
        // 20) = 140, so the name starts below the QR image.
        if (hasQrCode || !is50mm) {
            drawY += size24cap + lineGapPx
            labelCanvas.drawText("${data.dishNo}/${data.dishQuantity}", paddingPx + size24cap, drawY, densityAwareTextPaint)
            // Keep the following rows below the QR code
            drawY = (drawY + size24cap).coerceAtLeast(if (hasQrCode) qrRightMargin + paddingPx else 0F)
        } else {
            // 50mm without a QR: the count shares the first baseline, shifted right by qrReserve
            // to x 140, and drawY only moves down one text height, to 68.
            labelCanvas.drawText("${data.dishNo}/${data.dishQuantity}", paddingPx + qrReserve, drawY, densityAwareTextPaint)
            drawY += size24cap
        }

        // 菜品名称
        drawY += lineGapPx
        // The dish name is drawn at twice the small size but squeezed to half width, so more
        // characters fit per line; size and scale are restored after the layout is drawn.
        densityAwareTextPaint.textSize = 24F * densityScale

        densityAwareTextPaint.textScaleX = 0.5f

        // A blank name becomes a single space so the layout still has one line of height.
        val dishName: String = data.dishName.ifBlank { " " }
        // The name and the spec are laid out narrower by the left indent (paddingPx + size24cap),
        // so the text stays inside the right padding.
        val indentedMaxWidth = (paperWidth - (paddingPx + size24cap) - paddingPx).toInt()
        val nameLayout = LabelPrinter.createLayout(dishName, densityAwareTextPaint, indentedMaxWidth)
        // fontMetrics.top is negative, so this raises the layout by the font's ascent from a 20px
        // offset; the same offset is added when advancing drawY so the next row starts below the
        // name block.
        val nameTextOffsetY = 20F + densityAwareTextPaint.fontMetrics.top
        val nameArrowOffsetX = paddingPx + size24cap
        labelCanvas.withTranslation(nameArrowOffsetX, drawY + nameTextOffsetY) {
            nameLayout.draw(this)
        }
        densityAwareTextPaint.textSize = size24cap
        densityAwareTextPaint.textScaleX = 1.0f
        drawY += (nameLayout.height + nameTextOffsetY) + lineGapPx

        // 规格
        if (data.spec.isNotBlank()) {
            densityAwareTextPaint.textSize = size24cap
            val specDisplay = data.spec.ifBlank { " " }
            val specLayout = LabelPrinter.createLayout(
                specDisplay,
                densityAwareTextPaint,
                indentedMaxWidth
            )
            // Same upward shift as the name but from 10px; drawY then grows by the layout height
            // and gap only, without this offset.
            val specTextOffsetY = 10F + densityAwareTextPaint.fontMetrics.top
            labelCanvas.withTranslation(paddingPx + size24cap, drawY + specTextOffsetY) {
                specLayout.draw(this)
            }
            drawY += (specLayout.height + lineGapPx)
        }

        // 金额 + 时间 (same row: amount left, date right)
        labelCanvas.drawText(data.amount, paddingPx + size24cap, drawY, densityAwareTextPaint)
        // The amount is drawn left at the indent and the time, formatted as month-day hour:minute,
        // right-aligned at the right padding on the same baseline.
        val labelTime = TimezoneDateManager.formatMillis(data.orderTime, "MM-dd HH:mm")
        densityAwareTextPaint.textAlign = Paint.Align.RIGHT
        labelCanvas.drawText(labelTime, paperWidth - paddingPx, drawY, densityAwareTextPaint)
        densityAwareTextPaint.textAlign = Paint.Align.LEFT

        // Crops to the last baseline plus padding and one text height (44px at scale 2), at least
        // 1px since createBitmap rejects a zero height.
        val finalBmp = Bitmap.createBitmap(
            labelBmp,
            0,
            0,
            paperWidth,
            (drawY + (paddingPx + size24cap)).toInt().coerceAtLeast(1),
        )
        if (!labelBmp.isRecycled) labelBmp.recycle()
        return finalBmp
    }

    /**
     * 计算最大换行前的左右对齐
     */
    fun alignLeftRight(leftText: String, rightText: String, rowMaxCharLength: Int = 28): String {
        val sb = StringBuilder(leftText)
        // Widths are in measureWidth units. Example with 28: "A12" (3) and "堂食" (4) leave 21
        // spaces between them; if both texts together exceed the row, they are joined with nothing
        // between them.
        val fillSpaceNum = rowMaxCharLength - measureWidth(leftText) - measureWidth(rightText)
        if (fillSpaceNum >= 0) {
            for (i in 0 until fillSpaceNum) {
                sb.append(" ")
            }
        }
        sb.append(rightText)
        return sb.toString()
    }

    /**
    按行高下移纵向光标
     */
    fun advanceCursor(lineHeight: Int) {
        // Moves the text cursor past a row of the given height plus the 8-dot spacing, e.g. 40 +
        // 24 + 8 = 72 for the second 50mm row.
        cursorY += lineHeight + lineSpacing
    }

    /**
     * 计算文本在标签中的长度，CJK算2，拉丁是1
     */
    fun measureWidth(text: String): Int {
        var width = 0
        for (c in text) {
            // Each UTF-16 char is tested alone, so a character outside the BMP counts as two
            // units, one per surrogate.
            width += if (cjkPattern.matches(c.toString())) 2 else 1
        }
        return width
    }

    /**
     * 文本换行
     */
    fun wrapText(srcText: String, rowMaxCharLength: Int = 28): List<String> {
        val lineCharList = mutableListOf<String>()
        // Greedy break by width units: characters are appended until the next one would overflow
        // the row, then the line is emitted trimmed and a new one starts with that character.
        // Example with 28: 20 CJK characters (width 40) give lines of 14 and 6 characters.
        if (measureWidth(srcText) > rowMaxCharLength) {
            var index = 0
            val sb = StringBuilder()
            for (c in srcText) {
                if (measureWidth(sb.toString()) + measureWidth(c.toString()) <= rowMaxCharLength) {
                    sb.append(c.toString())
                    // The last character has to flush the buffer here because nothing runs after
                    // the loop to emit it.
                    if (index == srcText.lastIndex) {
                        lineCharList.add(sb.toString().trim())
                    }
                } else {
                    lineCharList.add(sb.toString().trim())
                    sb.clear()
                    sb.append(c)
                    if (index == srcText.lastIndex) {
                        lineCharList.add(sb.toString().trim())
                    }
                }
                index++
            }
        } else {
            // Text that fits is returned as is, without the trimming applied to wrapped lines.
            return listOf(srcText)
        }
        return lineCharList
    }

    /**
     * Each locale check tests the default locale's language code by prefix and reports false if
     * that lookup throws.
     */
    fun isArabicLocale(): Boolean = try {
        Locale.getDefault().language.lowercase().startsWith("ar")
    } catch (e: Exception) {
        false
    }

    fun isHebrewLocale(): Boolean = try {
        val lang = Locale.getDefault().language.lowercase()
        // Java's Locale may report Hebrew under the legacy code iw, so both codes are checked.
        lang.startsWith("iw") || lang.startsWith("he")
    } catch (e: Exception) {
        false
    }

    fun isKhmerLocale(): Boolean = try {
        Locale.getDefault().language.lowercase().startsWith("km")
    } catch (e: Exception) {
        false
    }

    fun isComplexScriptLocale(): Boolean = isKhmerLocale() || isHebrewLocale() || isArabicLocale()

    /**
     * Render tag label as bitmap and print it via TSPL.
     */
    fun printTagAsBitmap(
        tsplPrinter: TsplConnection,
        data: TagPrinterDataModel,
        onSuccess: (() -> Unit)?,
        onError: (() -> Unit)?,
    ) {
        try {
            // printWidth 0 selects the 50 x 30 mm label, anything else 40 x 60 mm; the bitmap is
            // rendered for the label width (50 or 40) and the second value goes to size as the
            // label height.
            val is50mm = data.printWidth == 0
            val labelWidthMm = if (is50mm) 50 else 40
            val paperWidthMm = if (is50mm) 30 else 60
            val bitmap = renderLabelBitmap(data, labelWidthMm)
            tsplPrinter.size(labelWidthMm, paperWidthMm)
            tsplPrinter.gap(2.0, 0.0)
            tsplPrinter.offset(0.0)
            tsplPrinter.speed(5.0)
            tsplPrinter.direction(0)
            tsplPrinter.reference(0, 0)
            // The buffer is cleared after the setup commands and before the image, then one copy
            // is printed.
            tsplPrinter.clearBuffer()
            tsplPrinter.drawBitmap(0, 0, 0, bitmap.width, bitmap)
            tsplPrinter.print(1)
            if (data.feedLength > 0) tsplPrinter.feed(data.feedLength)
            if (!bitmap.isRecycled) bitmap.recycle()
            onSuccess?.invoke()
        } catch (e: Exception) {
            // Any exception from rendering or sending is logged and reported through onError;
            // onSuccess is not called then.
            LogUtils.i("tag printer bitmap", "TSPL 位图打印发生异常！", e)
            onError?.invoke()
        }
    }

    /**
     * 使用 TSPL 文本指令打印标签
     */
    fun printTagText(
        tsplPrinter: TsplConnection,
        data: TagPrinterDataModel,
        onSuccess: (() -> Unit)?,
        onError: (() -> Unit)?,
    ) {
        try {
            //（==0时是50*30标签，否则是40*60标签）, Gap = 2
            if (data.printWidth == 0) {
                // 50 x 30 mm layout: rows hold 28 units, rows are 24 dots tall, and the name is
                // printed at double x magnification.
                tsplPrinter.size(50.0, 30.0)
                tsplPrinter.gap(2.0, 0.0)
                tsplPrinter.offset(0.0)
                tsplPrinter.speed(5.0)
                tsplPrinter.direction(1)
                tsplPrinter.reference(0, 0)
                tsplPrinter.clearBuffer()

                // 取货码+堂食外带/外送
                resetCursorY()
                // First row: pickup code and dish count on the left, order type on the right,
                // padded by alignLeftRight to 28 units.
                tsplPrinter.text(
                    startX,
                    cursorY,
                    "TSS24.BF2",
                    0,
                    1,
                    multiplyX = 1,
                    text = alignLeftRight(
                        data.pickUpCode + " " + data.dishNo + "/" + data.dishQuantity, data.orderType
                    )
                )
                advanceCursor(24)

                //菜品名称
                val dishNameWrapList = wrapText(data.dishName)
                // Each wrapped name line advances the cursor by 48 dots plus spacing.
                dishNameWrapList.forEach {
                    tsplPrinter.text(
                        startX,
                        cursorY, "TSS24.BF2", 0, 1, multiplyX = 2, text = it
                    )
                    advanceCursor(24 * 2)
                }

                //规格
                if (data.spec.isNotBlank()) {
                    val specWrapList = wrapText(data.spec)
                    specWrapList.forEach {
                        tsplPrinter.text(
                            startX,
                            cursorY, "TSS24.BF2", 0, 1, multiplyX = 1, text = it
                        )
                        advanceCursor(24)
                    }
                }

                //金额+时间
                val formattedTime = TimezoneDateManager.formatMillis(data.orderTime, "MM-dd HH:mm")
                // No advanceCursor follows the last row; the next print resets the cursor.
                tsplPrinter.text(
                    startX,
                    cursorY, "TSS24.BF2", 0, 1, multiplyX = 1, text = alignLeftRight(data.amount, formattedTime)
                )

                tsplPrinter.print(1)
                if (data.feedLength > 0) tsplPrinter.feed(data.feedLength)
                onSuccess?.invoke()
            } else {
                // 40 x 60 mm layout: rows hold 23 units, the header and name rows are 54 dots tall
                // and the small rows 30.
                tsplPrinter.size(40.0, 60.0)
                tsplPrinter.gap(2.0, 0.0)
                tsplPrinter.offset(0.0)
                tsplPrinter.speed(5.0)
                tsplPrinter.direction(1)
                tsplPrinter.reference(0, 0)
                tsplPrinter.clearBuffer()

                // 取货码
                resetCursorY()
                // With a QR code the pickup code is printed alone at double width and the QR
                // symbol at x 230 on the same cursor row; without one, the order type is padded
                // into that row instead.
                if (data.qrCode.isNotBlank()) {
                    tsplPrinter.text(
                        startX,
                        cursorY,
                        "TSS24.BF2",
                        0,
                        1,
                        multiplyX = 2,
                        text = data.pickUpCode
                    )
                    //二维码
                    tsplPrinter.qrCode(
                        230,
                        cursorY,
                        5 - 2,
                        0,
                        text = data.qrCode
                    )
                } else {
                    //没有二维码显示订单类型
                    tsplPrinter.text(
                        startX,
                        cursorY,
                        "TSS24.BF2",
                        0,
                        1,
                        multiplyX = 2,
                        text = alignLeftRight(data.pickUpCode, data.orderType, 23)
                    )
                }
                // One advance covers the header row whether or not the QR was printed.
                advanceCursor(27 * 2)

                //菜品数
                tsplPrinter.text(
                    startX,
                    cursorY,
                    "TSS24.BF2",
                    0,
                    1,
                    multiplyX = 1,
                    text = "${data.dishNo}/${data.dishQuantity}"
                )
                advanceCursor(30)

                //菜品名称
                val dishNameWrapList = wrapText(data.dishName, 23)
                // Name lines are double width as on the 50mm label, each advancing 54 dots plus
                // spacing.
                dishNameWrapList.forEach {
                    tsplPrinter.text(
                        startX,
                        cursorY, "TSS24.BF2", 0, 1, multiplyX = 2, text = it
                    )
                    advanceCursor(27 * 2)
                }

                //规格
                if (data.spec.isNotBlank()) {
                    val specWrapList = wrapText(data.spec, 23)
                    specWrapList.forEach {
                        tsplPrinter.text(
                            startX,
                            cursorY, "TSS24.BF2", 0, 1, multiplyX = 1, text = it
                        )
                        advanceCursor(30)
                    }
                }

                //金额+时间
                tsplPrinter.text(
                    startX,
                    cursorY,
                    "TSS24.BF2",
                    0,
                    1,
                    multiplyX = 1,
                    text = alignLeftRight(
                        data.amount,
                        TimezoneDateManager.formatMillis(data.orderTime, "MM-dd HH:mm"),
                        23
                    )
                )

                tsplPrinter.print(1)
                if (data.feedLength > 0) tsplPrinter.feed(data.feedLength)
                onSuccess?.invoke()
            }
        } catch (e: Exception) {
            LogUtils.i("tag printer", "TSPL 打印发生异常！", e)
            onError?.invoke()
        }
    }

    /**
     * Puts the text cursor back at its first-row position of 40 dots; each printTagText branch
     * calls it before drawing rows.
     */
    fun resetCursorY() {
        cursorY = 40
    }
}
