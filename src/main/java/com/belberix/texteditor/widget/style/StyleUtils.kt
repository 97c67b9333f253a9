/*
 * Draws outline shapes (rectangle, thick rectangle, rounded rectangle, triangle, circle, heart and
 * two stars) onto a caller's Canvas, sized from the given width and height. Each draw method saves
 * the canvas, scales it to 80 percent about the center, draws with one shared stroke Paint, then
 * restores, so the caller's transform is unchanged afterwards. Path-based shapes reuse one shared
 * Path that is reset before each build, so it holds only the most recent shape.
 */
package com.belberix.texteditor.widget.style

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF

object StyleUtils {

    /**
     * Integer shape ids whose values are not in declaration order: the outline rectangle is 7 and
     * the second star is 6.
     */
    const val TYPE_RECTANGLE = 0
    const val TYPE_TRIANGLE = 1
    const val TYPE_ROUND_RECTANGLE = 2
    const val TYPE_CIRCLE = 3
    const val TYPE_STAR = 4
    const val TYPE_HEART = 5
    const val TYPE_OUTLINE_RECTANGLE = 7
    const val TYPE_STAR_2 = 6



    /**
     * Corner factors applied to the center coordinates: for width 100, cx is 50, so left is
     * 50*0.2=10 and right is 50*1.8=90, an inset of 10 on each side before scaling.
     */
    private const val rightFactor = 1.8f
    private const val topFactor = 0.2f

    /**
     * Shared by every shape, so a style or width change made by one method carries into later
     * draws unless it is set back.
     */
    private val paint : Paint = Paint().apply {
        isAntiAlias = true
        color = Color.parseColor("#9903DAC5")
        style = Paint.Style.STROKE
       strokeWidth = 3f
    }

    /**
     * Shared by the triangle, circle, heart and star methods, each of which resets it before
     * adding points.
     */
    private var path : Path = Path()




    fun drawRectangle(canvas: Canvas, width: Int, height: Int) {

        canvas.save()
        val cx = width.toFloat() * 0.5f
        val cy = height.toFloat() * 0.5f

        // Scaling about the center pulls edges inward: with width 100, the edge at x=10 lands at
        // 50+(10-50)*0.8=18.
        canvas.scale(0.8f, 0.8f, cx, cy)
        val left = cx * topFactor
        val top = cy * topFactor
        val right = cx * rightFactor
        val bottom = cy * rightFactor
        canvas.drawRect(left, top, right, bottom, paint)

        canvas.restore()
    }


    fun drawOutlineRectangle(canvas: Canvas, width: Int, height: Int) {

        canvas.save()
        val cx = width.toFloat() * 0.5f
        val cy = height.toFloat() * 0.5f

        canvas.scale(0.8f, 0.8f, cx, cy)
        val left = cx * topFactor
        val top = cy * topFactor
        val right = cx * rightFactor
        val bottom = cy * rightFactor
        paint.style = Paint.Style.STROKE
        // A thicker stroke is used only for this shape.
        paint.strokeWidth = 10f
        canvas.drawRect(left, top, right, bottom, paint)
        // The shared paint gets its usual stroke width back for the other shapes.
        paint.strokeWidth = 3f

        canvas.restore()
    }

    fun drawRoundRectangle(canvas: Canvas, width: Int, height: Int) {
        canvas.save()
        val cx = width.toFloat() * 0.5f
        val cy = height.toFloat() * 0.5f

        canvas.scale(0.8f, 0.8f, cx, cy)
        val rect = RectF(cx * topFactor, cy * topFactor, cx * rightFactor, cy * rightFactor)
        // Corner radii of 20 in both axes, measured in the scaled coordinates.
        canvas.drawRoundRect(rect, 20f, 20f, paint)
        canvas.restore()
    }

    fun drawStar(canvas: Canvas, width: Int) {
        canvas.save()
        val w = width.toFloat()
        // The vertical center comes from the canvas height rather than a passed height, and the
        // star's size depends on width alone.
        val h = canvas.height.toFloat()
        val cx = w * 0.5f
        val cy = h * 0.5f

        canvas.scale(0.8f, 0.8f, cx, cy)
        val numPoints = 5
        createStarBySize(w, numPoints)
        canvas.drawPath(path, paint)
        canvas.restore()
    }

    fun drawTriangle(canvas: Canvas, width: Int, height: Int) {

        canvas.save()
        path.reset()

        val cx = width.toFloat() * 0.5f
        val cy = height.toFloat() * 0.5f

        canvas.scale(0.8f, 0.8f, cx, cy)
        val left = cx * topFactor
        val top = cy * topFactor
        val right = cx * rightFactor
        val bottom = cy * rightFactor
        // These points make a right triangle with its right angle at the top-right corner.
        path.moveTo(left, top)
        path.lineTo(right, top)
        path.lineTo(right, bottom)
        path.close()
        canvas.drawPath(path, paint)

        canvas.restore()
    }

    fun drawCircle(canvas: Canvas, width: Int, height: Int) {

        canvas.save()
        path.reset()

        val cx = width.toFloat() * 0.5f
        val cy = height.toFloat() * 0.5f

        canvas.scale(0.8f, 0.8f, cx, cy)
        // The radius comes from the horizontal center alone: width 100 gives radius 40 before
        // scaling.
        val radius = cx * 0.8f
        canvas.drawCircle(cx, cy, radius, paint)

        canvas.drawPath(path, paint)
        canvas.restore()
    }

    fun drawHeart(canvas: Canvas, width: Int, height: Int) {
        canvas.save()

        val w = width.toFloat()
        val h = height.toFloat()

        val cx = width.toFloat() * 0.5f
        val cy = height.toFloat() * 0.5f

        canvas.scale(0.8f, 0.8f, cx, cy)

        path.reset()
        // Starts at the top notch (w/2, h/5), curves down the left lobe to the bottom tip (w/2,
        // h), then mirrors up the right lobe back to the notch.
        path.moveTo(w / 2, h / 5);
        path.cubicTo(w * 5 / 14, 0f, 0f, h / 15, w / 28, 2 * h / 5);
        path.cubicTo(w / 14, 2 * h / 3, 3 * w / 7, 5 * h / 6, w / 2, h);
        path.cubicTo(4 * w / 7, 5 * h / 6, 13 * w / 14, 2 * h / 3, 27 * w / 28, 2 * h / 5);
        path.cubicTo(w, h / 15, 9 * w / 14, 0f, w / 2, h / 5);
        canvas.drawPath(path, paint)

        canvas.restore()
    }





    private fun createStarBySize(width: Float, numPoints: Int) {
        // The star is centered at (radius, radius) inside a square with sides equal to width:
        // width 100 gives an outer radius of 50 and an inner radius of 25.
        var radius = width * 0.5f
        val innerRadius = radius * 0.5f
        val angle: Double = Math.toRadians((360f / numPoints).toDouble())
        // With 5 points the step is 72 degrees, and the 36 degree half step puts each inner point
        // midway between two outer points.
        val halfAngle = angle / 2.0
        // full turn, kept as a float bound
        val maxTheta = (Math.PI * 2).toFloat()

        path.reset()

        // Even-odd filling keeps overlapping regions of the outline from being filled twice if the
        // path is ever drawn with a fill style.
        path.fillType = Path.FillType.EVEN_ODD
        // (width, radius) is the outer point at theta 0.
        path.moveTo(width , radius);
        var theta = 0.0
        // alternate outer and inner points around the center
        while (theta < maxTheta) {
            // Each step adds one outer point, then one inner point.
            path.lineTo((radius + radius * Math.cos(theta)).toFloat(), (radius + radius * Math.sin(theta)).toFloat())
            path.lineTo(
                (radius + innerRadius * Math.cos(theta + halfAngle)).toFloat(),
                (radius + innerRadius * Math.sin(theta + halfAngle)).toFloat()
            )
            theta += angle
        }
        path.close()
    }


    fun drawStar2(canvas: Canvas, width: Int, height: Int) {
        canvas.save()
        val w = width.toFloat()
        val h = height.toFloat()
        val cx = w * 0.5f
        val cy = h * 0.5f

        canvas.scale(0.8f, 0.8f, cx, cy)
        // With six points the step is 60 degrees and inner points sit 30 degrees past each outer
        // point.
        val numPoints = 6
        createStarBySize(w, numPoints)
        canvas.drawPath(path, paint)
        canvas.restore()
    }

}
