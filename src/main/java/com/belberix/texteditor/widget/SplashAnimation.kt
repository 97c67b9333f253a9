/*
 * Draws an outlined figure of circles and two overlapping rectangles around the view's centre,
 * with circle radii that follow the public factor. Setting factor does not redraw by itself; the
 * view must be invalidated for a new value to appear.
 */
package com.belberix.texteditor.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.belberix.texteditor.R
import com.belberix.texteditor.utils.AndroidUtils.dp
import kotlin.math.abs

class SplashAnimation: View {

    private val backPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    var factor = 1f

    constructor(context: Context) : super(context) {
        backPaint.color = ContextCompat.getColor(context, R.color.colorAccent)
        backPaint.style = Paint.Style.STROKE
        backPaint.strokeWidth = dp(2f)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        backPaint.color = ContextCompat.getColor(context, R.color.colorAccent)
        backPaint.style = Paint.Style.STROKE
        backPaint.strokeWidth = dp(2f)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        backPaint.color = ContextCompat.getColor(context, R.color.colorAccent)
        backPaint.style = Paint.Style.STROKE
        backPaint.strokeWidth = dp(2f)
    }

    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)
        // Reset to STROKE on each pass because the last step below switches the shared paint to
        // FILL.
        backPaint.style = Paint.Style.STROKE
        canvas?.let {
            val centerX = measuredWidth * 0.5f
            val centerY = measuredHeight * 0.5f
            canvas.drawCircle(centerX, centerY, factor * dp(30f), backPaint)
            // Radius grows with distance from 0.5: factor 1 gives 0.5 * 30 = 15 dp, factor 0.5
            // gives zero, and factor 0 gives 15 dp again.
            canvas.drawCircle(centerX * 1.3f, centerY, abs(0.5f - factor) * dp(30f), backPaint)
            canvas.drawRect(RectF(
                centerX - dp(100f),
                centerY - dp(45f),
                centerX + dp(100f),
                centerY + dp(45f)
            ), backPaint)
            // Right edge is centerX + 94.5 dp against a left edge of centerX - 105 dp, so this
            // rectangle sits off centre to the left.
            canvas.drawRect(RectF(
                centerX - dp(105f),
                centerY - dp(40f),
                centerX + dp(105f) * 0.9f,
                centerY + dp(40f)
            ), backPaint)

            backPaint.style = Paint.Style.FILL
            canvas.drawCircle(centerX * 0.7f, centerY, dp(30f) * abs(0.5f - factor), backPaint)
        }
    }
}
