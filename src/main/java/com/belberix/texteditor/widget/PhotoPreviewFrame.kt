/*
 * Shows one of two stacked images, front or back, and reports the start of a horizontal drag. A
 * caller loads an image with setFrontImage or setBackImage, which also records the file and
 * position of whichever side was set last. The caller registers an OnScrollingListener to hear
 * when a gesture first moves. Touch state lives in the two private fields and is reset on each
 * release or cancel.
 */
package com.belberix.texteditor.widget

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.belberix.texteditor.R
import java.io.File

class PhotoPreviewFrame: FrameLayout {

    private var listener: OnScrollingListener? = null

    private var mScrollStarted = false
    /**
     * X of the last ACTION_DOWN; only DOWN updates it, so every MOVE measures from where the
     * gesture started.
     */
    private var mLastTouchedPosition = 0f

    var currentPosition = 0

    var file: File? = null

    /**
     * Every constructor inflates the same layout into this frame, which must hold ImageViews with
     * ids front and back.
     */
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.photo_preview_frame, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.photo_preview_frame, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.photo_preview_frame, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
        inflate(context, R.layout.photo_preview_frame, this)
    }

    fun setOnScrollListener(listener: OnScrollingListener) {
        this.listener = listener
    }

    /**
     * Shows the front view and hides the back one with INVISIBLE, so the back one keeps its layout
     * space; file and currentPosition are overwritten each call.
     */
    fun setFrontImage(file: File, bitmap: Bitmap, position: Int = 0) {
        this.file = file
        currentPosition = position
        findViewById<ImageView>(R.id.front).setImageBitmap(bitmap)
        findViewById<ImageView>(R.id.front).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.back).visibility = View.INVISIBLE
    }

    fun setBackImage(file: File, bitmap: Bitmap, position: Int = 0) {
        this.file = file
        currentPosition = position
        findViewById<ImageView>(R.id.back).setImageBitmap(bitmap)
        findViewById<ImageView>(R.id.back).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.front).visibility = View.INVISIBLE
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    mLastTouchedPosition = event.x
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = event.x - mLastTouchedPosition
                    // Only the first non-zero move of a gesture notifies; UP or CANCEL re-arms it.
                    if (dx != 0f && !mScrollStarted) {
                        mScrollStarted = true
                        // The sign is flipped: a finger moving right by 30 px from DOWN reports
                        // -30.
                        listener?.onScrollStart(-dx)
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    mScrollStarted = false
                }
            }
        }
        // Always consumes the event; returning true for ACTION_DOWN is what keeps the MOVE and UP
        // events of that gesture coming to this view.
        return true
    }

    interface OnScrollingListener {
        fun onScrollStart(delta: Float)
    }
}
