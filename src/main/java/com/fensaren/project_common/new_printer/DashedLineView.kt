/*
 * Draws one horizontal dashed line across the full width at mid-height. setDashStyle replaces the
 * dash pattern, colour and stroke width and requests a redraw. Until it is called, the paint has
 * no dash effect, so the line is drawn solid with the paint's default colour and width.
 */
package com.fensaren.project_common.new_printer

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

class DashedLineView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val linePaint = Paint()
    private val linePath = Path()

    init {
        linePaint.style = Paint.Style.STROKE
        linePaint.isAntiAlias = true
    }

    fun setDashStyle(dashWidth: Float, dashGap: Float, dashColor: Int, strokeWidth: Float) {
        linePaint.pathEffect = DashPathEffect(floatArrayOf(dashWidth, dashGap), 0f)
        linePaint.color = dashColor
        linePaint.strokeWidth = strokeWidth
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Reset so the path holds only this frame's single segment.
        linePath.reset()
        linePath.moveTo(0f, height / 2f)
        linePath.lineTo(width.toFloat(), height / 2f)
        canvas.drawPath(linePath, linePaint)
    }
}
