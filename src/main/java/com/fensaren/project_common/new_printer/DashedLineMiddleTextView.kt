/*
 * Draws a label centred across the width, with a dashed line at mid-height running from each edge
 * up to the text. setDashStyle sets the line paint, fixes the text size at 22sp, measures the text
 * and redraws. Until it is called, textWidth stays zero, so the dashed segments leave no gap for
 * the text. onDraw rebuilds the two-segment path on every frame. The view is built in code only,
 * because middleText has no default value.
 */
package com.fensaren.project_common.new_printer

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

@SuppressLint("ViewConstructor")
class DashedLineMiddleTextView constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, private val middleText: String
) : View(context, attrs, defStyleAttr) {

    private val linePaint = Paint()
    private val textPaint = Paint()
    private val linePath = Path()
    private var textWidth = 0f
    private var textHeight = 0f
    private var fontMetrics: Paint.FontMetrics? = null

    init {
        linePaint.style = Paint.Style.STROKE
        linePaint.isAntiAlias = true
        textPaint.style = Paint.Style.FILL
        textPaint.isAntiAlias = true
    }

    fun setDashStyle(dashWidth: Float, dashGap: Float, dashColor: Int, strokeWidth: Float) {
        linePaint.pathEffect = DashPathEffect(floatArrayOf(dashWidth, dashGap), 0f)
        linePaint.color = dashColor
        linePaint.strokeWidth = strokeWidth
        textPaint.textSize = spToPx(context, 22f)
        textWidth = textPaint.measureText(middleText)
        fontMetrics = textPaint.fontMetrics
        // Ascent is negative, so textHeight is usually negative. For example, ascent -50 with
        // descent 13 gives -37.
        fontMetrics?.run { textHeight = ascent + descent }
        invalidate()
    }

    private fun spToPx(context: Context, sp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The path is reset so segments don't pile up across frames. The baseline sits at height/2
        // - textHeight/2, using integer halving of height: a 100px view with textHeight -37 puts
        // it at 68.5, which roughly centres the glyphs.
        linePath.reset()
        // 绘制文字
        canvas.drawText(
            middleText,
            ((width - textWidth) / 2f),
            height / 2 - textHeight / 2,
            textPaint
        )
        // 绘制中间断线
        linePath.moveTo(0f, height / 2f)
        linePath.lineTo((width - textWidth) / 2f, height / 2f)
        // moveTo lifts the pen, so the gap as wide as the text stays undrawn. For example, width
        // 300 and text width 100 give segments 0–100 and 200–300.
        linePath.moveTo((width + textWidth) / 2f, height / 2f)
        linePath.lineTo(width.toFloat(), height / 2f)
        canvas.drawPath(linePath, linePaint)
    }
}
