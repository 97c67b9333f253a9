package com.belberix.texteditor.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import com.belberix.texteditor.R
import com.belberix.texteditor.widget.style.StyleUtils

/**
 * Draws the shape chosen by the type attribute. Missing or unknown values draw a plain rectangle.
 */
class StyleView : View {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        val array = getContext().theme.obtainStyledAttributes(attrs, R.styleable.StyleView, 0, 0)
        try {
            // Index 0 is the first attribute in R.styleable.StyleView. It defaults to 0 when
            // unset.
            type = array.getInteger(0, 0)
        } finally {
            // Recycled in finally so the TypedArray is returned even if the read throws.
            array.recycle()
        }
    }

    /**
     * This initializer runs before the constructor body, so the attribute value is kept.
     */
    var type: Int = 0
        private set

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.let {
            val width = it.width
            val height = it.height
            when (type) {
                1 -> StyleUtils.drawTriangle(it, width, height)
                2 -> StyleUtils.drawRoundRectangle(it, width, height)
                3 -> StyleUtils.drawCircle(it, width, height)
                // drawStar gets only the width.
                4 -> StyleUtils.drawStar(it, width)
                5 -> StyleUtils.drawHeart(it, width, height)
                6 -> StyleUtils.drawStar2(it, width, height)
                7 -> StyleUtils.drawOutlineRectangle(it, width, height)
                else -> StyleUtils.drawRectangle(it, width, height)
            }
        }
    }
}
