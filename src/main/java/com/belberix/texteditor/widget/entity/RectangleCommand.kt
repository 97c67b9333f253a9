/*
 * Draws a filled rectangle of the entity's size, scaled and rotated about the entity's pivot
 * point, with its top-left at the entity position.
 */
package com.belberix.texteditor.widget.entity

import android.graphics.Canvas

open class RectangleCommand(
    entity: FlexEntity = FlexEntity(),
) : CommandStyle(entity) {

    init {
        flex.type = 1
    }

    override fun drawContent(canvas: Canvas) = with(flex) {
        canvas.save()
        canvas.scale(scale, scale, pivotX, pivotY)
        canvas.rotate(rotation, pivotX, pivotY)
        canvas.translate(x, y)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), contentPaint)
        canvas.restore()
    }
}
