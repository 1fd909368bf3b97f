/*
 * Builds a receipt as an off-screen Android view tree. Callers append text rows, column groups,
 * blank lines and dashed lines to a vertical root layout. The tree is then measured without
 * limits, laid out, adjusted by stackWrappedColumns, measured and laid out again, drawn into a
 * bitmap and scaled to the paper's pixel width. toEscPosBytes also passes that bitmap through
 * EscPosBitmapEncoder. The take variants clear the root afterwards, so one builder can produce
 * several receipts with the same fonts and width.
 */
package label

import android.graphics.Bitmap
import android.graphics.Bitmap.createScaledBitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.graphics.createBitmap
import androidx.core.view.children

import com.blankj.utilcode.util.Utils
import com.fensaren.project_common.new_printer.DashedLineMiddleTextView
import com.fensaren.project_common.new_printer.DashedLineView
import com.fensaren.project_common.new_printer.VerticalScaleTextView

class ReceiptBuilder(paperWidth: Int, printerResolution: String, manuallyPaperWidthPx: Int) {
    private val context = Utils.getApp()
    /**
     * The white background makes unfilled areas encode as no-dot pixels.
     */
    val root = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        setBackgroundColor(Color.WHITE)
    }

    // 解析纸张宽度
    private var resolvedWidthPx: Int = 0
    /**
     * A nonzero manual width wins. Otherwise 58 selects the 58mm table and any other value the
     * 80mm table, and an unknown resolution falls back to 384 or 576. For example, 80 with
     * "203dpi" gives 640, and a manual 500 gives 500.
     */
    private val paperWidthPx = manuallyPaperWidthPx.takeIf { it != 0 } ?: if (paperWidth == 58) {
        DpiWidthTables.widths58mm[printerResolution] ?: 384
    } else {
        DpiWidthTables.widths80mm[printerResolution] ?: 576
    }

    // 获取字体
    private val regularTypeface = Typeface.createFromAsset(context.assets, "fonts/Raveo_Regular.otf")
    private val boldTypeface = Typeface.createFromAsset(context.assets, "fonts/Raveo_Bold.otf")

    /**
     * A scratch rectangle reused by measureTextBounds, so each call does not allocate one.
     */
    private val textBounds = Rect()

    fun addBlankLine() {
        // A blank line is an empty full-width text view 30 px tall.
        val blankTextView = createTextView("", ViewGroup.LayoutParams.MATCH_PARENT, 30)
        root.addView(blankTextView)
    }

    fun addDashedLine() {
        val context = Utils.getApp()
        val dashedLineView = DashedLineView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                20
            )
            setDashStyle(10f, 5f, Color.BLACK, 2f) // 设置虚线样式
        }
        root.addView(dashedLineView)
    }

    fun addDashedTextLine(text: String) {
        val context = Utils.getApp()
        val dashedLineView =
            DashedLineMiddleTextView(context = context, middleText = text).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    50
                )
                setDashStyle(10f, 5f, Color.BLACK, 2f) // 设置虚线样式
            }
        root.addView(dashedLineView)
    }

    /**
     * The new horizontal row is returned so the caller can add its children.
     */
    fun addRow(width: Int, height: Int): LinearLayout {
        val layout = createRow(width, height)
        root.addView(layout)
        return layout
    }

    /**
     * 此方法需要先传比例数据，才是一列列的格式出来，也需要在传入后，再调用add
     * @param totalColumn the number of columns.
     * @param columnGravityList a list of gravity values (e.g., Gravity.START, Gravity.CENTER) for each column.
     * @param averageContentList Option. A list of relative widths for each column (e.g., [1.0, 1.0, 2.0, 0.85]).
     * These values represent proportions and will be converted into absolute widths based on the available space.
     * If provided, this list must match the length of [columnGravityList].
     * @return A list of LinearLayout views, each representing a container for one column.
     */
    fun addColumns(
        totalColumn: Int,
        columnGravityList: List<Int>, // total column  e.g. gravity_start, gravity_center, gravity_end
        averageContentList: List<Double>? = null // e.g. 1.0; 1.0; 2.0, 0.85(use width ratio)
    ): List<LinearLayout> {
        val columnLayouts = mutableListOf<LinearLayout>()
        // Ratios count tenths of the paper and are not normalised. On 576 px paper, [2.0, 6.0,
        // 2.0] gives 115.2, 345.6 and 115.2, truncated to 115, 345 and 115, while ratios summing
        // above 10 overflow the paper. With totalColumn 1 or no ratio list there is one full-width
        // column, and only columnGravityList[0] is read.
        val averageUnit = paperWidthPx / 10.0
        val averageWidthArray: DoubleArray =
            if (totalColumn > 1 && averageContentList != null) {
                // use absolute value to calculate
                averageContentList.map { it * averageUnit }.toDoubleArray()
            } else {
                doubleArrayOf(paperWidthPx.toDouble())
            }

        val columnLayout = addRow(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        averageWidthArray.forEachIndexed { index, width ->
            val columnItemLayout = createRow(
                width.toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // columnGravityList must have at least as many entries as there are widths, or this
            // index throws.
            columnItemLayout.gravity = columnGravityList[index]
            // stackWrappedColumns recognises column containers by this tag.
            columnItemLayout.tag = "layout_tag_column"
            columnLayout.addView(columnItemLayout)
            columnLayouts.add(columnItemLayout)
        }

        return columnLayouts
    }

    fun toEscPosBytes(): ByteArray? {
        // The first measure and layout pass is needed because stackWrappedColumns reads each
        // TextView's layout, which exists only after layout.
        root.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        stackWrappedColumns(root)
        // Re-measure so heights reflect the stacked current layout
        root.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        // Returns null when the root has zero width or height, for example when nothing was added.
        // Otherwise the capture is scaled to paperWidthPx whatever its measured width.
        return captureView(root)?.let {
            scaleBitmap(it, paperWidthPx)
        }?.let {
            EscPosBitmapEncoder.encodeBitmap(it).toByteArray()
        }
    }

    /**
     * Clears the root after encoding, so the next receipt starts empty.
     */
    fun takeEscPosBytes(): ByteArray? {
        val data = toEscPosBytes()
        root.removeAllViews()
        return data
    }

    /**
     * The same pipeline as toEscPosBytes, stopping at the scaled bitmap.
     */
    fun renderBitmap(): Bitmap? {
        root.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        stackWrappedColumns(root)
        // Re-measure so heights reflect the stacked current layout
        root.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        return captureView(root)?.let {
            scaleBitmap(it, paperWidthPx)
        }
    }

    fun takeBitmap(): Bitmap? {
        val bitmap = renderBitmap()
        root.removeAllViews()
        return bitmap
    }

    fun captureView(root: View): Bitmap? {
        // Returns null for a zero-size view, because a bitmap cannot be created with a zero
        // dimension.
        if (root.width <= 0 || root.height <= 0) return null
        val bitmap = createBitmap(root.width, root.height)
        root.draw(Canvas(bitmap))
        return bitmap
    }

    // 计算内容宽度，考虑内边距
    val contentWidth: Int
        get() {
            // 每侧边距（像素）
            val padding = when {
                // Margins step with the paper: 384 px gets 10 px a side, for 364; 576 gets 15, for
                // 546; 640 gets 20, for 600.
                paperWidthPx <= 400 -> 10
                paperWidthPx <= 600 -> 15
                else -> 20
            }
            return paperWidthPx - padding * 2
        }

    fun resolvePaperWidth(paperWidth: Int, printerResolution: String): Int {
        // The first result is cached, so later calls return it even when they pass a different
        // size or resolution.
        if (resolvedWidthPx == 0) {
            resolvedWidthPx = if (paperWidth == 58) {
                DpiWidthTables.widths58mm[printerResolution] ?: 384
            } else {
                DpiWidthTables.widths80mm[printerResolution] ?: 576
            }
        }
        return resolvedWidthPx
    }

    // column fix layout
    fun stackWrappedColumns(root: ViewGroup) {
        // Root holds untagged rows, and rows hold the tagged columns, so recursion through
        // untagged groups reaches every column.
        for (i in 0 until root.childCount) {
            val child = root.getChildAt(i)
            if (child.tag == "layout_tag_column") {
                val column = child as LinearLayout
                var shouldStack = false
                for (ch in column.children) {
                    // Every child of a tagged column must be a TextView, or this cast throws.
                    val tv = ch as TextView
                    val lines = tv.layout.lineCount
                    // One wrapped text is enough to switch the whole column to vertical, so its
                    // texts stack instead of sitting side by side.
                    if (lines > 1) {
                        shouldStack = true
                        break
                    }
                }
                if (shouldStack) {
                    column.orientation = LinearLayout.VERTICAL
                }
            } else if (child is ViewGroup) {
                stackWrappedColumns(child)
            }
        }
    }

    fun measureTextWidth(textView: TextView, text: String): Float {
        // A fresh Paint copying the view's size, typeface and horizontal scale gives the advance
        // width the text would take.
        val textPaint = Paint().apply {
            textSize = textView.textSize
            typeface = textView.typeface
            textScaleX = textView.textScaleX
        }
        return textPaint.measureText(text)
    }

    fun measureTextBounds(textView: TextView, text: String): Float {
        // Ink bounds come from the view's own paint and can be narrower than the advance width
        // from measureTextWidth.
        textView.paint.getTextBounds(text, 0, text.length, textBounds)
        return textBounds.width().toFloat()
    }

    fun createRow(width: Int, height: Int): LinearLayout {
        return LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = ViewGroup.LayoutParams(width, height)
            setBackgroundColor(Color.WHITE)
        }
    }

    fun createTextView(
        text: String,
        width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
        height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
        gravity: Int = Gravity.LEFT,
        textScaleX: Float = 1f,
        textScaleY: Float = 1f,
        boldTypeface: Boolean = false,
        textSize: Float = 24f
    ): VerticalScaleTextView {
        val textView = VerticalScaleTextView(context).apply {
            this.typeface = if (boldTypeface) {
                // The boolean parameter shadows the property, so the builder's bold typeface is
                // reached through the qualified this.
                this@ReceiptBuilder.boldTypeface
            } else {
                regularTypeface
            }
            layoutParams = LinearLayout.LayoutParams(width, height)
            setText(text)
            // Sizes are raw pixels, so the default 24f is 24 px on the bitmap whatever the screen
            // density.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            this.gravity = gravity
            this.textScaleX = textScaleX
            this.textScaleY = textScaleY
            setTextColor(Color.BLACK)
            setBackgroundColor(Color.WHITE)
        }
        return textView
    }

    // 缩放Bitmap到合适大小
    fun scaleBitmap(bitmap: Bitmap, targetWidth: Int): Bitmap {
        // Keeps the aspect ratio: a 400x1000 capture scaled to 576 gets ratio 2.5 and becomes
        // 576x1440, with filtering on.
        val ratio = bitmap.height.toFloat() / bitmap.width.toFloat()
        val scaledBitmap = createScaledBitmap(
            bitmap, targetWidth,
            (targetWidth * ratio).toInt(), true
        )

        return scaledBitmap
    }
}
