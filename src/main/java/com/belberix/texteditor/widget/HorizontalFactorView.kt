/*
 * Turns horizontal drags into a running offset and draws it as a strip of evenly spaced ticks that
 * slide under a fixed centre line. Touch events feed onScrollEvent, which updates
 * mTotalScrollDistance, reports to the listener and requests a redraw, and onDraw reads that same
 * total to shift the ticks. The listener hears onScrollStart on the first non-zero move of a
 * gesture and onScroll on each such move. setMaxDistance bounds how far the total may drift from
 * zero in either direction.
 */
package com.belberix.texteditor.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.belberix.texteditor.R

class HorizontalFactorView : View {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * X of the last applied move; only ACTION_DOWN and onScrollEvent write it, so a zero-distance
     * move leaves it unchanged.
     */
    private var mLastTouchedPosition = 0F
    private var mScrollStarted = false
    /**
     * Moves opposite to the finger: dragging right lowers it, dragging left raises it.
     */
    private var mTotalScrollDistance = 0F
    private val mClipBounds = Rect()
    private var mProgressLinePaint: Paint = Paint(
        Paint.ANTI_ALIAS_FLAG
    )
    private val mProgressWidth = 5f
    private var mProgressLineHeight = 240
    private lateinit var mMiddleLinePaint : Paint
    private var maxDistance = 200f
    private val mProgressMargin = 10

    private var listener: OnScrollingListener? = null

    init {
        mProgressLinePaint.style = Paint.Style.STROKE
        mProgressLinePaint.strokeWidth = mProgressWidth
        mProgressLinePaint.color = ContextCompat.getColor(context, R.color.colorAccentDark)
        mMiddleLinePaint = Paint(mProgressLinePaint)
        mMiddleLinePaint.color = ContextCompat.getColor(context,R.color.colorAccent)
        mMiddleLinePaint.strokeCap = Paint.Cap.ROUND
        mMiddleLinePaint.strokeWidth = 5F
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.also {
            when(it.action) {
                MotionEvent.ACTION_DOWN -> {
                    mLastTouchedPosition = it.x
                }
                MotionEvent.ACTION_MOVE -> {
                    val scrollDistance: Float = it.x - mLastTouchedPosition
                    if (scrollDistance != 0F) {
                        if (!mScrollStarted) {
                            mScrollStarted = true
                            listener?.onScrollStart()
                        }
                        onScrollEvent(it, scrollDistance)
                    }
                }
                // onScrollEnd fires on every ACTION_UP or ACTION_CANCEL, including a tap that never
                // called onScrollStart.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    mScrollStarted = false
                    listener?.onScrollEnd()
                }
            }
        }
        return true
    }

    /**
     * The limit is tested on the total before this step, so one step can overshoot: with
     * maxDistance 200 and total 198, a move of -5 gives 203, further leftward moves are held at
     * 203, and a move of +5 brings it back to 198.
     */
    private fun onScrollEvent(event: MotionEvent, distance: Float) {
        // Past the limit, only scrolling back towards the centre is applied
        mTotalScrollDistance = if (mTotalScrollDistance > maxDistance) {
            if (distance > 0) {
                mTotalScrollDistance - distance
            } else {
                mTotalScrollDistance
            }
        } else if (mTotalScrollDistance < -maxDistance) {
            if (distance < 0) {
                mTotalScrollDistance - distance
            } else {
                mTotalScrollDistance
            }
        } else {
            mTotalScrollDistance - distance
        }
        postInvalidate()
        // Updated even when the step was held at the limit, so blocked movement is dropped rather
        // than stored up.
        mLastTouchedPosition = event.x
        // The first argument is the raw step negated and is sent even when the total was held, so
        // it need not match the change in the second.
        listener?.onScroll(-distance, mTotalScrollDistance)
    }

    fun setOnScrollListener(listener: OnScrollingListener) {
        this.listener = listener
    }

    fun setMaxDistance(max: Float) {
        maxDistance = max
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.let {
            it.getClipBounds(mClipBounds)
            // Ticks repeat every 15 px (5 stroke plus 10 gap), so a 300 px wide clip gives 20
            // ticks.
            val count = (mClipBounds.width() / (mProgressWidth + mProgressMargin)).toInt()
            // Shifting by the total modulo the spacing makes the strip seem to move without
            // running out of ticks; the remainder keeps the sign of the total.
            val additional = mTotalScrollDistance % (mProgressWidth + mProgressMargin)
            for (i in 0 until count) {

                // Fades in over the first quarter and out over the last: with 20 ticks, tick 2
                // gets alpha 102, ticks 5 to 15 get 255 and tick 16 gets 204. With fewer than 4
                // ticks, neither quarter test passes and all ticks are opaque.
                if (i < count / 4) {
                    mProgressLinePaint.alpha = (255f * (i / (count / 4).toFloat())).toInt()
                } else if (i > count * 3 / 4) {
                    mProgressLinePaint.alpha = (255f * ((count - i) / (count / 4).toFloat())).toInt()
                } else {
                    mProgressLinePaint.alpha = 255
                }

                it.drawLine(
                    -additional + mClipBounds.left + i * (mProgressWidth + mProgressMargin),
                    mClipBounds.centerY() - (mProgressLineHeight / 4f),
                    -additional + mClipBounds.left + i * (mProgressWidth + mProgressMargin),
                    mClipBounds.centerY() + (mProgressLineHeight / 4f),
                    mProgressLinePaint
                )
            }
            // The fixed centre marker spans the full mProgressLineHeight, twice the height of a
            // tick.
            it.drawLine(
                mClipBounds.centerX().toFloat(),
                mClipBounds.centerY() - mProgressLineHeight / 2f,
                mClipBounds.centerX().toFloat(),
                mClipBounds.centerY().toFloat() + (mProgressLineHeight / 2f),
                mMiddleLinePaint
            )
        }
    }

    interface OnScrollingListener {
        fun onScrollStart()
        fun onScrollEnd()
        fun onScroll(distance: Float, totalDistance: Float)
    }
}
