/*
 * Draws the RectangleCommand box as a 30-pixel stroked outline, setting the shared content paint's
 * style on every draw.
 */
package com.belberix.texteditor.widget.entity

import android.graphics.Canvas
import android.graphics.Paint

class OutlineRectangle(
    entity: FlexEntity = FlexEntity(),
) : RectangleCommand(entity) {

    override fun drawContent(canvas: Canvas) {
        contentPaint.style = Paint.Style.STROKE
        contentPaint.strokeWidth = 30F
        super.drawContent(canvas)
    }
}
