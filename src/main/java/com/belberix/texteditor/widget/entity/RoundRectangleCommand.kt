/*
 * Draws the entity box with 20-pixel corner radii, scaled and rotated about the box center rather
 * than the pivot point RectangleCommand uses. The type stays as RectangleCommand sets it.
 */
package com.belberix.texteditor.widget.entity

import android.graphics.Canvas
import android.graphics.RectF

class RoundRectangleCommand(
    entity: FlexEntity = FlexEntity(),
) : RectangleCommand(entity) {

    override fun drawContent(canvas: Canvas) = with(flex) {
        val centerX = x + width / 2f
        val centerY = y + height / 2f
        canvas.save()
        canvas.scale(scale, scale, centerX, centerY)
        canvas.rotate(rotation, centerX, centerY)
        canvas.translate(x, y)
        canvas.drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), 20f, 20f, contentPaint)
        canvas.restore()
    }
}
