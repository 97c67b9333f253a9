/*
 * Draws a selection marker: a dashed white line across the view's vertical middle and a white dot,
 * both with a soft shadow. Setting visibility starts an ObjectAnimator that drives centerX from 0
 * to 1 through its generated setter. It redraws on each frame, so onDraw slides the dot along the
 * line. Detaching the view cancels that run.
 */
package com.belberix.texteditor.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.belberix.texteditor.utils.AndroidUtils

class StyleIndicatorView : View {
    private val contentPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var indicatorAnimator: ObjectAnimator? = null
    /**
     * Animation progress from 0 to 1 that scales the dot's offset. The animator sets it through
     * the property name "centerX", so renaming it breaks the animation.
     */
    var centerX: Float = 0f

    /**
     * All three constructors set up the same paints.
     */
    constructor(context: Context?) : super(context) {
        contentPaint.color = Color.parseColor("#FFFFFF")
        contentPaint.setShadowLayer(8f, 2f, 2f, Color.argb(90, 22, 55, 44))

        borderPaint.apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            borderPaint.strokeWidth = AndroidUtils.dp(1f)
            borderPaint.color = Color.parseColor("#FFFFFF")
            strokeCap = Paint.Cap.ROUND
            // Dashes are 5 px on and 10 px off, starting 1 px into the pattern.
            pathEffect = DashPathEffect(floatArrayOf(5f, 10f), 1f)
        }
        borderPaint.setShadowLayer(8f, 2f, 2f, Color.argb(90, 22, 55, 44))
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(
        context, attrs
    ) {
        contentPaint.color = Color.parseColor("#FFFFFF")
        contentPaint.setShadowLayer(8f, 2f, 2f, Color.argb(90, 22, 55, 44))

        borderPaint.apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            borderPaint.strokeWidth = AndroidUtils.dp(1f)
            borderPaint.color = Color.parseColor("#FFFFFF")
            strokeCap = Paint.Cap.ROUND
            pathEffect = DashPathEffect(floatArrayOf(5f, 10f), 1f)
        }
        borderPaint.setShadowLayer(8f, 2f, 2f, Color.argb(90, 22, 55, 44))
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        contentPaint.color = Color.parseColor("#FFFFFF")
        contentPaint.setShadowLayer(8f, 2f, 2f, Color.argb(90, 22, 55, 44))

        borderPaint.apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            borderPaint.strokeWidth = AndroidUtils.dp(1f)
            borderPaint.color = Color.parseColor("#FFFFFF")
            strokeCap = Paint.Cap.ROUND
            pathEffect = DashPathEffect(floatArrayOf(5f, 10f), 1f)
        }
        borderPaint.setShadowLayer(8f, 2f, 2f, Color.argb(90, 22, 55, 44))
    }

    override fun setVisibility(visibility: Int) {
        // Any value, including INVISIBLE or GONE, starts a fresh run and replaces the stored
        // animator.
        super.setVisibility(visibility)
        // Animates the indicator handle from the start towards the center.
        indicatorAnimator = ObjectAnimator.ofFloat(this, "centerX", 0f, 1f).apply {
            addUpdateListener { invalidate() }
            start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        indicatorAnimator?.apply {
            // Stops frame callbacks from invalidating a view that is no longer attached.
            cancel()
            indicatorAnimator = null
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas != null) {
            val size = measuredHeight.toFloat()
            val handleRadius = AndroidUtils.dp(5f)
            // The dot starts one radius in from the left edge and moves up to half the height
            // further, e.g. a height of 40 px at centerX 0.5 places it at dp(5) + 10 px.
            val cx = handleRadius + (centerX * size * 0.5f)
            val cy = size * 0.5f

            canvas.drawLine(0f, cy, measuredWidth.toFloat(), cy, borderPaint)
            canvas.drawCircle(cx, cy, AndroidUtils.dp(5f), contentPaint)
        }
    }
}
