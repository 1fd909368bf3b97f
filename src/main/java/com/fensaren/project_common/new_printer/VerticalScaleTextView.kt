/*
 * Stretches or squashes a text view vertically by textScaleY. It scales the canvas from the
 * top-left corner while drawing and scales the measured height by the same factor, so the bounds
 * match the drawn text. For example, a measured height of 40 with scale 1.5 becomes 60.
 */
package com.fensaren.project_common.new_printer

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class VerticalScaleTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    var textScaleY: Float = 1.0f

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        canvas.scale(1.0f, textScaleY, 0f, 0f)
        super.onDraw(canvas)
        canvas.restore()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (textScaleY != 1.0f) {
            val measuredHeight = (measuredHeight * textScaleY).toInt()
            setMeasuredDimension(measuredWidth, measuredHeight)
        }
    }
}
