/*
 * Draws a filled triangle path, pivoting scale and rotation on the box center.
 */
package com.belberix.texteditor.widget.entity

import android.graphics.Canvas

class TriangleCommand(
    entity: FlexEntity = FlexEntity(),
) : CommandStyle(entity) {

    init {
        flex.type = 5
    }

    override fun drawContent(canvas: Canvas) = with(flex) {
        val centerX = x + width / 2f
        val centerY = y + height / 2f
        canvas.save()
        canvas.scale(scale, scale, centerX, centerY)
        canvas.rotate(rotation, centerX, centerY)
        canvas.translate(x, y)
        path.reset()
        // The path has no moveTo after reset, so it begins at (0, 0). Width 300 with aspectRation
        // 1 gives the right triangle (0,0), (300,0), (300,300).
        path.lineTo(width.toFloat(), 0F)
        path.lineTo(300 * aspectRation, 300 * aspectRation)
        path.close()
        canvas.drawPath(path, contentPaint)
        canvas.restore()
    }
}
