/*
 * Holds a text entity drawn as a background box, an optional stroked outline and filled text, each
 * laid out by a StaticLayout wrapped to the entity width. Setters store a value in the entity and
 * call updateText, which refreshes the paints, rebuilds both layouts and sets the entity height.
 * Since layouts exist only after updateText, attach or a setter must run before drawContent.
 */
package com.belberix.texteditor.widget.entity

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.text.StaticLayout
import android.text.TextPaint

import com.belberix.texteditor.utils.AndroidUtils
import com.belberix.texteditor.utils.FontHub

class TextCommand(
    entity: FlexEntity = FlexEntity(),
) : Command(entity) {

    private var textPaint = TextPaint()
    private var strokePaint = TextPaint()
    private var contentPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Drawing before the first updateText throws UninitializedPropertyAccessException.
     */
    private lateinit var textLayout: StaticLayout
    private lateinit var strokeLayout: StaticLayout

    init {
        flex.type = 0

        with(textPaint) {
            color = Color.WHITE
            textSize = flex.fontSize
            isAntiAlias = true
            isDither = true
            alpha = flex.textAlpha
        }

        with(strokePaint) {
            style = Paint.Style.STROKE
            strokeWidth = flex.strokeWidth
            textSize = flex.fontSize
            isDither = true
            isAntiAlias = true
        }

        with(contentPaint) {
            color = flex.backgroundColor
            alpha = flex.textBackgroundAlpha
        }

        flex.isSelected = true
    }

    /**
     * - lifecycle of entity,
     */
    override fun attach(canvasWidth: Int, canvasHeight: Int) {
        // Text is measured before centering because absoluteCenter uses the height that updateText
        // sets.
        super.attach(canvasWidth, canvasHeight)
        // measure text layout
        updateText()
        // update initial position
        moveToCenter()
    }

    fun setStrokeColor(value: Int) {
        flex.run {
            // Gives a zero or negative stroke width a 2 dp default before the color is applied.
            if (strokeWidth <= 0f) {
                strokeWidth = AndroidUtils.dp(2f)
            }
            strokeColor = value
            updateText()
        }
    }

    fun setBackgroundColor(value: Int) = with(flex) {
        backgroundColor = value
        // Paint.setColor also replaces alpha, so the stored background alpha is reapplied after
        // it.
        contentPaint.color = backgroundColor
        contentPaint.alpha = textBackgroundAlpha
    }

    fun updateBackgroundAlpha(value: Float) {
        // Converts a percent to 0..255: for example, 50 gives 127.5, which is truncated to 127.
        flex.textBackgroundAlpha = (value / 100 * 255).toInt()
        contentPaint.color = flex.backgroundColor
        contentPaint.alpha = flex.textBackgroundAlpha
    }

    fun updateStrokeWidth(value: Float) {
        flex.strokeWidth = value
        updateText()
    }

    /**
     * Returns the top-left position that centers the box on the canvas. For example, a 1080x1920
     * canvas with a 500x200 box gives (290, 860).
     */
    override fun absoluteCenter(): PointF {
        return PointF(
            flex.canvasWidth * 0.5f - flex.width * 0.5f,
            flex.canvasHeight * 0.5f - flex.height * 0.5f
        )
    }

    fun moveToCenter() {
        moveCenterTo(absoluteCenter())
    }

    private fun moveCenterTo(center: PointF) {
        flex.x = center.x
        flex.y = center.y
    }

    override fun getMinScale(): Float = 0.2f

    override fun drawContent(canvas: Canvas) {
        canvas.save()
        updateInternalMatrix(canvas)
        canvas.drawRect(0f, 0f, flex.width.toFloat(), flex.height.toFloat(), contentPaint)
        // Outline widths of 3 or less are skipped. The stroke layout is drawn under the fill,
        // which covers its inner half.
        if (flex.strokeWidth > 3F) {
            strokeLayout.draw(canvas)
        }
        textLayout.draw(canvas)
        canvas.restore()
    }

    private fun updateInternalMatrix(canvas: Canvas) = with(flex) {
        val centerX = x + width / 2f
        val centerY = y + height / 2f
        canvas.scale(scale, scale, centerX, centerY)
        canvas.rotate(rotation, centerX, centerY)
        canvas.translate(x, y)
    }

    fun updateTextAlignment(value: Int) {
        flex.textAlign = value
        updateText()
    }

    fun updateText() {
        with(textPaint) {
            typeface = FontHub.getTypeface(flex.typeface)
            // Color is set before alpha because setting the color resets alpha to the color's own.
            color = flex.textColor
            alpha = flex.textAlpha
        }

        with(strokePaint) {
            typeface = FontHub.getTypeface(flex.typeface)
            strokeWidth = flex.strokeWidth
            color = flex.strokeColor
            // Widths of 3 or less become 5 on the paint, though drawContent skips the outline in
            // that case.
            strokeWidth = if (flex.strokeWidth <= 3F) 5F else flex.strokeWidth
        }

        val textAlign = AndroidUtils.getTextAlign(flex.textAlign)

        // Both layouts share the text, width and alignment so the outline lines up with the fill.
        // The last argument turns off extra font padding.
        textLayout = StaticLayout(
            /* 1  */ flex.text,
            /* 2  */ textPaint,
            /* 3  */ flex.width,
            /* 4  */ textAlign,
            /* 5  */ /* spacingMulti = */ 1f,
            /* 6  */ /* spacingAdd = */ 0f,
            /* 7  */ false
        )

        strokeLayout = StaticLayout(
            /* 1  */ flex.text,
            /* 2  */ strokePaint,
            /* 3  */ flex.width,
            /* 4  */ textAlign,
            /* 5  */ /* spacingMulti = */ 1f,
            /* 6  */ /* spacingAdd = */ 0f,
            /* 7  */ false
        )

        flex.height = textLayout.height
    }

    fun updateFontSize() {
        // StaticLayout measures with the paint's size when it is built, so the new size goes to
        // both paints before rebuilding.
        textPaint.textSize = flex.fontSize
        strokePaint.textSize = flex.fontSize
        updateText()
    }

    fun updateSelectedValue(value: String) {
        flex.text = value
        updateText()
    }

    fun setTextColor(color: Int) {
        flex.textColor = color
        updateText()
    }

    fun updateStyleWidth(value: Int) {
        flex.width = value
        updateText()
    }

    fun updateTextOpacity(value: Float) {
        flex.textAlpha = (value / 100 * 255).toInt()
        updateText()
    }

    /**
     * Inverse of updateTextOpacity: alpha 127 reads back as about 49.8, not the 50 that was set.
     */
    val textOpacity: Float
        get() = flex.textAlpha.toFloat() / 255 * 100

    val textBackgroundAlpha: Float
        get() = flex.textBackgroundAlpha.toFloat() / 255 * 100

    val strokeWidth: Float
        get() = flex.strokeWidth
}
