/*
 * Draws a six-pointed star whose size follows aspectRation rather than the entity width. Scale and
 * rotation pivot on the box center, and the shared path is reset and rebuilt on every draw.
 */
package com.belberix.texteditor.widget.entity

import android.graphics.Canvas
import android.graphics.Path
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

class Star2Command(
    entity: FlexEntity = FlexEntity(),
) : CommandStyle(entity) {

    init {
        flex.type = 4
    }

    override fun drawContent(canvas: Canvas) = with(flex) {
        val centerX = x + width / 2f
        val centerY = y + height / 2f
        canvas.save()
        canvas.scale(scale, scale, centerX, centerY)
        canvas.rotate(flex.rotation, centerX, centerY)
        canvas.translate(x, y)
        // Outer diameter is 300 * aspectRation, so aspectRation 1 gives a star spanning 300x300 in
        // local coordinates.
        createStarBySize(width = 300 * aspectRation, numStar = 6)
        canvas.drawPath(path, contentPaint)
        canvas.restore()
    }

    private fun createStarBySize(width: Float, numStar: Int) {
        val r = width * 0.5f
        val rmini = r * 0.5f
        // The step value is read as degrees: 6 points fall every 60 degrees, whatever the width.
        val step = 360f / numStar
        val stepAngle = Math.toRadians(step.toDouble())
        val halfStepAngle = 0.5 * stepAngle
        path.reset()
        path.fillType = Path.FillType.EVEN_ODD
        val theta = 2 * PI.toFloat()
        // Starts at the angle-0 outer point (2r, r). Each loop pass adds an outer point at angle
        // and an inner point half a step later at half the radius. For example, r 150 puts the
        // first inner point near (215, 188).
        path.moveTo(width, r)
        var angle = 0.0
        while (angle < theta) {
            var x = r + r * cos(angle)
            var y = r + r * sin(angle)
            path.lineTo(x.toFloat(), y.toFloat())
            x = r + rmini * cos(angle + halfStepAngle)
            y = r + rmini * sin(angle + halfStepAngle)
            path.lineTo(x.toFloat(), y.toFloat())
            angle += stepAngle
        }
        path.close()
    }
}
