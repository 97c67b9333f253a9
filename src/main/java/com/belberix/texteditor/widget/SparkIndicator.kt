/*
 * Draws a thin accent-colored line across the view, with each constructor setting the same paint
 * color and a 2 dp stroke width.
 */
package com.belberix.texteditor.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.belberix.texteditor.R
import com.belberix.texteditor.utils.AndroidUtils

class SparkIndicator: View {

    private val contentPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    constructor(context: Context) : super(context) {
        contentPaint.color = ContextCompat.getColor(context, R.color.colorAccent)
        contentPaint.strokeWidth = AndroidUtils.dp(2f)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        contentPaint.color = ContextCompat.getColor(context, R.color.colorAccent)
        contentPaint.strokeWidth = AndroidUtils.dp(2f)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        contentPaint.color = ContextCompat.getColor(context, R.color.colorAccent)
        contentPaint.strokeWidth = AndroidUtils.dp(2f)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.let {
            val centerX = measuredWidth * 0.5f
            val centerY = measuredHeight * 0.5f
            it.save()
            // Shrinks x to 80% around the centre, so on a 100 px wide view the line runs from x =
            // 10 to x = 90 instead of 0 to 100.
            it.scale(0.8f, 1f, centerX, centerY);
            // Runs from the top-left corner down to dp(2) at the right edge, a slight slope; save
            // and restore keep the scale from reaching later drawing.
            it.drawLine(0f, 0f, measuredWidth.toFloat(), AndroidUtils.dp(2f), contentPaint)
            it.restore()
        }
    }
}
