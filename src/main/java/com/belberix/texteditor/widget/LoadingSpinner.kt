/*
 * Draws a dashed accent ring that grows from the centre of the view and fades in, restarting every
 * half second while the view is attached. An ObjectAnimator started on attach drives the public
 * factor property from 0 to 1 and invalidates on each frame. dispatchDraw reads factor to size and
 * tint the ring.
 */
package com.belberix.texteditor.widget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.belberix.texteditor.R
import com.belberix.texteditor.utils.AndroidUtils

class LoadingSpinner: View {
    /**
     * Public so the animator can set it by the name "factor" through its setter.
     */
    var factor = 0f
    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    constructor(context: Context) : super(context) {
        circlePaint.style = Paint.Style.STROKE
        circlePaint.color = ContextCompat.getColor(context, R.color.colorAccent)
        circlePaint.strokeWidth = AndroidUtils.dp(5f)
    }
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        circlePaint.style = Paint.Style.STROKE
        circlePaint.color = ContextCompat.getColor(context, R.color.colorAccent)
        circlePaint.strokeWidth = AndroidUtils.dp(5f)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        circlePaint.style = Paint.Style.STROKE
        circlePaint.color = ContextCompat.getColor(context, R.color.colorAccent)
        circlePaint.strokeWidth = AndroidUtils.dp(5f)
    }

    private var animator: ObjectAnimator? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animator = ObjectAnimator.ofFloat(this,"factor",0f,1f).apply {
            addUpdateListener {
                invalidate()
            }
            repeatCount = ValueAnimator.INFINITE
            duration = 500L
            start()
        }
    }

    // Each attach starts a new animator, so the one running stops here.
    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)
        circlePaint.apply {
            // The dash is 10 px with a 20 px gap; the phase shifts by at most 1 px over a cycle.
            pathEffect = DashPathEffect(floatArrayOf(10f,20f),factor)
            alpha = (255f * factor).toInt()
        }
        canvas?.apply {
            // At factor 0.5 the ring has a 10 dp radius and alpha 127; at 1 it reaches 20 dp and
            // full opacity.
            drawCircle(0.5f * measuredWidth, 0.5f * measuredHeight,factor * AndroidUtils.dp(20f),circlePaint)
        }

    }
}
