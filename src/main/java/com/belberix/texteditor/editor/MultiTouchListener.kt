package com.belberix.texteditor.editor

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * Drags its view with one finger; with two it also pinch-scales and rotates it about its centre.
 * Touches are mapped into the parent's space, so the view's own transform doesn't skew them.
 * While locked the view stays put, but taps are still reported so it can be selected.
 */
class MultiTouchListener(private val view: View) : View.OnTouchListener {

    private var isLocked = false
    private var listener: OnGestureControlListener? = null
    private val touchSlop = ViewConfiguration.get(view.context).scaledTouchSlop
    private var previous: FloatArray? = null
    private var downX = 0f
    private var downY = 0f
    private var isTap = false

    fun setLocked(locked: Boolean) {
        isLocked = locked
    }

    fun setOnGestureControlListener(listener: OnGestureControlListener) {
        this.listener = listener
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                downY = event.rawY
                isTap = true
                previous = toParent(event)
                listener?.onDown(view)
            }
            MotionEvent.ACTION_MOVE -> {
                if (hypot(event.rawX - downX, event.rawY - downY) > touchSlop) isTap = false
                val current = toParent(event)
                previous?.let { if (!isLocked) transform(it, current) }
                previous = current
            }
            MotionEvent.ACTION_UP -> if (isTap) listener?.onClick(view)
            // A pointer going down or up: no tap, and the measure starts again at the next move.
            else -> {
                isTap = false
                previous = null
            }
        }
        return true
    }

    /**
     * The first one or two pointers as x,y pairs in the parent's space.
     */
    private fun toParent(event: MotionEvent): FloatArray {
        val points = FloatArray(2 * minOf(event.pointerCount, 2)) { i ->
            if (i % 2 == 0) event.getX(i / 2) else event.getY(i / 2)
        }
        view.matrix.mapPoints(points)
        return points
    }

    private fun transform(previous: FloatArray, current: FloatArray) {
        var dx = 0f
        var dy = 0f
        for (i in current.indices step 2) {
            dx += current[i] - previous[i]
            dy += current[i + 1] - previous[i + 1]
        }
        view.translationX += dx * 2 / current.size
        view.translationY += dy * 2 / current.size
        if (current.size == 4) {
            val scale = (view.scaleX * span(current) / span(previous)).coerceIn(MIN_SCALE, MAX_SCALE)
            view.scaleX = scale
            view.scaleY = scale
            view.rotation += angle(current) - angle(previous)
        }
    }

    private fun span(p: FloatArray) = hypot(p[2] - p[0], p[3] - p[1])

    private fun angle(p: FloatArray) = Math.toDegrees(atan2((p[3] - p[1]).toDouble(), (p[2] - p[0]).toDouble())).toFloat()

    interface OnGestureControlListener {
        fun onDown(view: View)
        fun onClick(view: View)
    }

    companion object {
        private const val MIN_SCALE = 0.1f
        private const val MAX_SCALE = 10f
    }
}
