/*
 * Draws one preset shape, chosen by an integer type read from the StyleView XML attribute, and
 * hands the drawing to StyleUtils with the canvas size. The type can only be set at construction.
 * Any value that matches none of the listed constants draws a rectangle.
 */
package com.belberix.texteditor.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import com.belberix.texteditor.R
import com.belberix.texteditor.widget.style.StyleUtils

class StyleView : View {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        // The secondary constructor body runs after the type property's own initializer, so the
        // value read here is not overwritten by its = 0.
        val array = getContext().theme.obtainStyledAttributes(attrs, R.styleable.StyleView, 0, 0)
        try {
            // It defaults to 0 when unset.
            type = array.getInteger(R.styleable.StyleView_type, 0)
        } finally {
            array.recycle()
        }
    }

    var type: Int = 0
        private set

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.let {
            val width = it.width
            val height = it.height
            when (type) {
                StyleUtils.TYPE_TRIANGLE -> StyleUtils.drawTriangle(it, width, height)
                StyleUtils.TYPE_ROUND_RECTANGLE -> StyleUtils.drawRoundRectangle(it, width, height)
                StyleUtils.TYPE_CIRCLE -> StyleUtils.drawCircle(it, width, height)
                // Star drawing takes only the width.
                StyleUtils.TYPE_STAR -> StyleUtils.drawStar(it, width)
                StyleUtils.TYPE_HEART -> StyleUtils.drawHeart(it, width, height)
                StyleUtils.TYPE_STAR_2 -> StyleUtils.drawStar2(it, width, height)
                StyleUtils.TYPE_OUTLINE_RECTANGLE -> StyleUtils.drawOutlineRectangle(it, width, height)
                else -> StyleUtils.drawRectangle(it, width, height)
            }
        }
    }
}
