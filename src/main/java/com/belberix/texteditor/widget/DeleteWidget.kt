/*
 * Draws a round delete button, a shadowed white disc with an accent-colored cross sized from the
 * measured width and height. It slides up into place whenever its visibility is set.
 */
package com.belberix.texteditor.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.core.content.ContextCompat
import com.belberix.texteditor.R
import com.belberix.texteditor.utils.AndroidUtils

class DeleteWidget : View {

    constructor(context: Context?) : super(context) {
        crossPaint.strokeWidth = AndroidUtils.dp(1f)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        crossPaint.strokeWidth = AndroidUtils.dp(1f)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        crossPaint.strokeWidth = AndroidUtils.dp(1f)
    }

    private val crossPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Runs on every call whatever the value, animating translationY from 200 pixels down back to 0
     * with a decelerating curve.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        val objectAnimator = ObjectAnimator.ofFloat(
            this,
            "translationY",
            200f,
            0f
        )
        objectAnimator.interpolator = DecelerateInterpolator()
        objectAnimator.start()
    }

    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)

        val width: Int = measuredWidth
        val height = measuredHeight
        val cx = width * 0.5f
        val cy = height * 0.5f

        crossPaint.apply {
            color = Color.WHITE
            style = Paint.Style.FILL
            setShadowLayer(
                AndroidUtils.dp(4f),
                AndroidUtils.dp(1.5f),
                AndroidUtils.dp(1.5f),
                Color.argb(95, 12, 8, 2)
            )
        }
        if (canvas == null) return
        // The radius is 0.35 of the width, so a 100-pixel-wide view gets a disc of radius 35
        // centred at 50.
        canvas.drawCircle(cx, cy, cx * 0.7f, crossPaint)

        canvas.save()

        crossPaint.apply {
            color = ContextCompat.getColor(context, R.color.colorAccent)
            style = Paint.Style.STROKE
        }

        // Scaling by 0.3 around the centre shrinks the corner-to-corner lines, so on a 100 by 100
        // view the cross spans 35 to 65 on each axis and its 1 dp stroke shrinks too. restore
        // removes the scale afterwards.
        canvas.scale(0.3f, 0.3f, cx, cy)
        canvas.drawLine(0f, 0f, width.toFloat(), height.toFloat(), crossPaint)
        canvas.drawLine(width.toFloat(), 0f, 0f, height.toFloat(), crossPaint)
        canvas.restore()
    }
}
