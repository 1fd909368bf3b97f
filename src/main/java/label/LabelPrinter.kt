/*
 * Turns an order record into a label bitmap and prints it on a Brother label printer. printLabel
 * takes the paper width from the media info, or 62 when there is none. For QL or PT settings it
 * applies the loaded label size and auto cut. It then calls renderLabel, passes the bitmap to the
 * driver's printImage and reports the result through the optional callbacks. renderLabel draws
 * from top to bottom on a white scratch bitmap 2500 px tall, then crops it to the content height.
 * It uses one TextPaint whose size, bold flag and alignment are set again for each section,
 * createLayout for wrapped text, and createQrBitmap for the code.
 */
package label

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.BidiFormatter
import android.text.Layout
import android.text.StaticLayout
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import app.format.TimezoneDateManager
import com.blankj.utilcode.util.LogUtils
import com.brother.sdk.lmprinter.MediaInfo
import com.brother.sdk.lmprinter.PrintError
import com.brother.sdk.lmprinter.setting.PTPrintSettings
import com.brother.sdk.lmprinter.setting.QLPrintSettings
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.fensaren.project_common.new_printer.model.TagPrinterDataModel
import java.util.EnumMap
import net.obnelia.PrinterDriver
import com.brother.sdk.lmprinter.setting.PrintSettings

object LabelPrinter {

    /**
     * 构建用于排版与绘制的 StaticLayout。
     * 自动处理 BiDi 文本与折行。
     */
    fun createLayout(text: String, paint: TextPaint, width: Int): StaticLayout {
        // unicodeWrap adds direction marks, so the wrapped string can be longer than text; the
        // builder therefore uses processed.length.
        val processed = BidiFormatter.getInstance().unicodeWrap(text)
        return StaticLayout.Builder.obtain(processed, 0, processed.length, paint, width)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setLineSpacing(0f, 1.0f)
            .setTextDirection(TextDirectionHeuristics.FIRSTSTRONG_LTR)
            .build()
    }

    /**
     * 将核心数据绘制成适合标签纸的位图 (Bitmap)
     */
    fun renderLabel(
        data: TagPrinterDataModel,
        paperWidthMm:Int,
        dpi: Int = 300, // 默认 300dpi
        scale: Float = 3.0f
    ): Bitmap {
        // 1. 计算标签纸打印宽度 (像素)
        val rawWidth = (paperWidthMm / 25.4f * dpi).toInt()
        // Below 45 mm the dish count moves to its own line instead of sitting beside the pickup
        // code.
        val isSmallPaper = paperWidthMm < 45

        val hasQr = data.qrCode.isNotEmpty()

        // At the default scale of 3 the padding is 36 px, the small padding is 24 px and the QR
        // side is 180 px; 62 mm at 300 dpi gives rawWidth 62 / 25.4 * 300 ≈ 732 px.
        val paddingScaled = 12 * scale
        val paddingSmallScaled = 8 * scale
        val qrMaxSize = 60 * scale

        // Wrapped text may use the width minus both side paddings, for example 732 - 72 = 660 px.
        val contentWidth = rawWidth.toFloat() - paddingScaled * 2

        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            isSubpixelText = true
        }

        // 创建高度 2500px 的临时画板，最后按实际内容高度裁剪
        val tempBitmap = Bitmap.createBitmap(rawWidth, 2500, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(tempBitmap)
        canvas.drawColor(Color.WHITE)

        var currentY = paddingScaled

        // 1. 绘制取餐号
        paint.textSize = 14 * scale
        paint.isFakeBoldText = true
        // drawText takes a baseline, so adding the text size turns the top padding into a
        // baseline: 36 + 42 = 78.
        currentY += paint.textSize
        canvas.drawText(data.pickUpCode, paddingScaled, currentY, paint)

        // 2. 绘制扫码区 或者 类型区
        if (hasQr) {
            val qrBitmap = createQrBitmap(data.qrCode, qrMaxSize.toInt())
            if (qrBitmap != null) {
                // The QR code sits in the top-right corner with its top edge at the padding; when
                // generation fails nothing is drawn there.
                canvas.drawBitmap(qrBitmap, rawWidth - paddingScaled - qrMaxSize, paddingScaled, null)
            }
        } else {
            paint.textAlign = Paint.Align.RIGHT
            paint.textSize = 12 * scale
            paint.isFakeBoldText = false
            canvas.drawText(data.orderType, rawWidth - paddingScaled, currentY, paint)
            // Later drawText calls give a left-edge x, so the alignment must go back to LEFT here.
            paint.textAlign = Paint.Align.LEFT // 还原画笔对齐
        }

        // 3. 绘制份数
        paint.textSize = 12 * scale
        paint.isFakeBoldText = false
        val dishNoStr = "${data.dishNo}/${data.dishQuantity}"
        var item1Bottom = currentY

        // With a QR code or small paper the count goes on a new line, for example baseline 78 + 24
        // + 36 = 138. Otherwise it is drawn on the pickup code's baseline at x = 36 + 180 = 216.
        if (hasQr || isSmallPaper) {
            item1Bottom += paddingSmallScaled
            item1Bottom += paddingScaled

            // After this call, with a QR code, item1Bottom is raised to at least 216 px, the QR
            // code's bottom edge, so the name block starts below the image.
            canvas.drawText(dishNoStr, paddingScaled, item1Bottom, paint)

            // 有二维码时，后续内容排在二维码下方
            item1Bottom = item1Bottom.coerceAtLeast(if (hasQr) qrMaxSize + paddingScaled else 0f)
        } else {
            // 不换行，绘制在取餐号右侧
            canvas.drawText(dishNoStr, paddingScaled + qrMaxSize, currentY, paint)
        }

        // 4. 绘制商品名称及其自适应高度
        currentY = item1Bottom
        currentY += paddingSmallScaled
        paint.textSize = 14 * scale
        paint.isFakeBoldText = true

        // The translation lets the layout draw at the block origin, and restore removes it before
        // later absolute drawText calls.
        canvas.save()
        canvas.translate(paddingScaled, currentY)
        // A blank name is replaced by a space, so the layout never gets empty text.
        val nameLayout = createLayout(data.dishName.takeIf { it.isNotBlank() } ?: " ", paint, contentWidth.toInt())
        nameLayout.draw(canvas)
        canvas.restore()

        // The block keeps at least two lines of height, so later sections keep their place when a
        // name fits on one line.
        val itemNameBottom = currentY + maxOf(nameLayout.getHeight().toFloat(), 2 * paint.getTextHeight()) + paddingSmallScaled

        // 5. 绘制规格 (至少预留 2 行高度)
        currentY = itemNameBottom
        paint.textSize = 12 * scale
        paint.isFakeBoldText = false

        canvas.save()
        canvas.translate(paddingScaled, currentY)
        val specLayout = createLayout(data.spec.takeIf { it.isNotBlank() } ?: " ", paint, contentWidth.toInt())
        specLayout.draw(canvas)
        canvas.restore()

        // The spec block uses the same two-line minimum, measured with the 12 * scale text size.
        val itemDetailsBottom = currentY + maxOf(specLayout.getHeight().toFloat(), 2 * paint.getTextHeight()) + paddingSmallScaled

        // 6. 绘制价格和下单时间
        paint.textSize = 12 * scale
        paint.isFakeBoldText = false
        // The price and time baseline sits one padding below the spec block, and the crop below
        // adds a second padding beneath it.
        currentY = itemDetailsBottom + paddingScaled

        canvas.drawText(data.amount, paddingScaled, currentY, paint)

        val timeStr = TimezoneDateManager.formatMillis(data.orderTime, "MM-dd HH:mm")
        paint.textAlign = Paint.Align.RIGHT
        canvas.drawText(timeStr, rawWidth - paddingScaled, currentY, paint)
        paint.textAlign = Paint.Align.LEFT

        // 按内容实际高度裁剪 (高度至少 1 像素)
        return Bitmap.createBitmap(tempBitmap, 0, 0, rawWidth, (itemDetailsBottom + (paddingScaled + paddingScaled)).toInt().coerceAtLeast(1)).also {
            // Once the crop exists the scratch bitmap is recycled; the crop height is
            // itemDetailsBottom plus two paddings, at least 1 px.
            if (!tempBitmap.isRecycled) tempBitmap.recycle()
        }
    }

    /**
     * 生成二维码 Bitmap
     */
    fun createQrBitmap(content: String, size: Int): Bitmap? {
        return try {
            // A margin of 0 leaves out the quiet zone, and UTF-8 lets non-ASCII content be
            // encoded.
            val hints = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java).apply {
                put(EncodeHintType.MARGIN, 0)
                put(EncodeHintType.CHARACTER_SET, "UTF-8")
            }
            val writer = MultiFormatWriter()
            val bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, size, size, hints)
            val w = bitMatrix.width
            val h = bitMatrix.height
            val pixels = IntArray(w * h)
            for (y in 0 until h) {
                for (x in 0 until w) {
                    pixels[y * w + x] = if (bitMatrix[x, y]) Color.BLACK else Color.WHITE
                }
            }
            // Each pixel is either black or white, so the 16-bit RGB_565 format is enough.
            val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565)
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
            // When the matrix is not exactly the requested size it is scaled without filtering,
            // which keeps module edges sharp.
            if (w != size || h != size) {
                val scaled = Bitmap.createScaledBitmap(bitmap, size, size, false)
                // The unscaled bitmap is recycled only when scaling returned a different object.
                if (bitmap != scaled) bitmap.recycle()
                scaled
            } else {
                bitmap
            }
        } catch (e: Exception) {
            // Any encoding failure gives null, and the caller then leaves out the QR code.
            e.printStackTrace()
            null
        }
    }

    fun TextPaint.getTextHeight(): Float {
        val fm = this.fontMetrics
        // Line height runs from the font's top to its bottom plus leading, which is larger than
        // textSize.
        return fm.bottom - fm.top + fm.leading
    }

    /**
     * 执行标签打印流程
     */
    fun printLabel(
        driver: PrinterDriver,
        info: MediaInfo?,
        printSettings: PrintSettings,
        data: TagPrinterDataModel,
        onSuccess: (() -> Unit)?,
        onFailure: (() -> Unit)?
    ) {
        var bmpToRecycle: Bitmap? = null
        try {
            // labelId is used as the paper width in millimeters.
            val paperWidthMm = info?.labelId ?: 62
            
            // 自适应设置标签尺寸/裁切
            if (printSettings is QLPrintSettings) {
                // The size and auto cut are set only when the media info gives a size for this
                // printer family.
                info?.qlLabelSize?.let { printSettings.setLabelSize(it); printSettings.setAutoCut(true) }
            }
            if (printSettings is PTPrintSettings) {
                info?.ptLabelSize?.let { printSettings.setLabelSize(it); printSettings.setAutoCut(true) }
            }

            // 按默认 300dpi 进行渲染
            val renderBitmap = renderLabel(data, paperWidthMm)
            // The bitmap is kept here so the finally block recycles it even if printImage throws.
            bmpToRecycle = renderBitmap

            // 发送给 Brother
            val result = driver.printImage(renderBitmap, printSettings)
            // A paper-empty status counts as success, just like NoError.
            if (result.code == PrintError.ErrorCode.NoError 
                || result.code == PrintError.ErrorCode.PrinterStatusErrorPaperEmpty) {
                LogUtils.i("brother printer", "打印成功（纸张状态：${result.code}）")
                onSuccess?.invoke()
            } else {
                LogUtils.i("brother printer", "打印失败，错误码：${result.code}")
                onFailure?.invoke()
            }
        } catch (e: Exception) {
            // An exception from rendering or the driver is logged and reported through onFailure.
            LogUtils.i("brother printer", "打印发生致命崩溃！", e)
            onFailure?.invoke()
        } finally {
            if (bmpToRecycle != null && !bmpToRecycle.isRecycled) {
                bmpToRecycle.recycle()
            }
        }
    }
}
