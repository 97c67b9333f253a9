package com.belberix.texteditor.utils

import android.content.Context
import android.view.MotionEvent
import kotlin.math.atan2

/**
 * Reports how the line through the first two pointers turns from one event to the next.
 */
class RotateGestureDetector(context: Context, private val listener: SimpleOnRotateGestureListener) {

    /**
     * Degrees from the previous line to the current one, counter-clockwise on screen positive,
     * within -180..180.
     */
    var rotateDelta = 0f
        private set
    private var previous = Float.NaN

    fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_MOVE && event.pointerCount >= 2) {
            val angle = Math.toDegrees(
                atan2((event.getY(1) - event.getY(0)).toDouble(), (event.getX(1) - event.getX(0)).toDouble())
            ).toFloat()
            if (!previous.isNaN()) {
                rotateDelta = (previous - angle + 540f) % 360f - 180f
                listener.onRotate(this)
            }
            previous = angle
        } else if (event.actionMasked != MotionEvent.ACTION_MOVE) {
            // A pointer going down or up changes the line, so the measure starts again.
            previous = Float.NaN
        }
        return true
    }

    open class SimpleOnRotateGestureListener {
        open fun onRotate(detector: RotateGestureDetector): Boolean = false
    }
}
