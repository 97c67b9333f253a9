/*
 * Draws a placeholder outline: a stroked rectangle around the whole view, then three more
 * rectangles, each drawn with a smaller canvas scale anchored at the top-left corner. All three
 * constructors build the same 3dp anti-aliased accent-coloured stroke paint, so onDraw gets the
 * same style whichever constructor inflation uses.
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

class EmptyWidget : View {
    /**
     * Assigned in every constructor because Kotlin requires a val to be set on each construction
     * path.
     */
    private val contentPaint: Paint
    constructor(context: Context?) : super(context) {
        contentPaint =  Paint(Paint.ANTI_ALIAS_FLAG)
        contentPaint.style = Paint.Style.STROKE
        contentPaint.strokeWidth = AndroidUtils.dp(3f)
        contentPaint.color = ContextCompat.getColor(getContext(), R.color.colorAccent)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        contentPaint =  Paint(Paint.ANTI_ALIAS_FLAG)
        contentPaint.style = Paint.Style.STROKE
        contentPaint.strokeWidth = AndroidUtils.dp(3f)
        contentPaint.color = ContextCompat.getColor(getContext(), R.color.colorAccent)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        contentPaint =  Paint(Paint.ANTI_ALIAS_FLAG)
        contentPaint.style = Paint.Style.STROKE
        contentPaint.strokeWidth = AndroidUtils.dp(3f)
        contentPaint.color = ContextCompat.getColor(getContext(), R.color.colorAccent)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.let {
            it.drawRect(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat(), contentPaint)
            it.save()
            // Scales compound because save/restore wraps the whole loop, not each pass. The x
            // factors run 0.8, 0.8×0.6 = 0.48, then 0.48×0.4 = 0.192, and the y factors run 0.8,
            // 0.64, 0.512. Each rectangle therefore shrinks toward (0,0), and its stroke thins
            // with it.
            for (i in 1..3) {
                it.scale(1 - i * 0.2f, 0.8f)
                it.drawRect(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat(), contentPaint)
            }
            // Undoes the accumulated scaling so later drawing on this canvas is unaffected.
            it.restore()
        }
    }
}
