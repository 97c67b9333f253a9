package com.belberix.texteditor.utils

import android.content.Context
import android.graphics.PointF
import android.view.MotionEvent

/**
 * Reports how the touch focus, the mean of all pointers, moves from one event to the next. A
 * pointer going down or up starts the measure again, so the focus never jumps.
 */
class MoveGestureDetector(context: Context, private val listener: SimpleOnMoveGestureListener) {

    var currentEvent: MotionEvent? = null
        private set
    val focusDelta = PointF()
    private var previous: PointF? = null

    fun onTouchEvent(event: MotionEvent): Boolean {
        currentEvent = event
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> previous = focusOf(event)
            MotionEvent.ACTION_MOVE -> {
                val focus = focusOf(event)
                previous?.let {
                    focusDelta.set(focus.x - it.x, focus.y - it.y)
                    listener.onMove(this)
                }
                previous = focus
            }
            else -> previous = null
        }
        return true
    }

    private fun focusOf(event: MotionEvent): PointF {
        var x = 0f
        var y = 0f
        for (i in 0 until event.pointerCount) {
            x += event.getX(i)
            y += event.getY(i)
        }
        return PointF(x / event.pointerCount, y / event.pointerCount)
    }

    open class SimpleOnMoveGestureListener {
        open fun onMove(detector: MoveGestureDetector): Boolean = false
    }
}
