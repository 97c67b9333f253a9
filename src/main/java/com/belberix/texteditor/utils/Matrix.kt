package com.belberix.texteditor.utils

import android.graphics.PointF
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

/**
 * Math on corner arrays of x,y pairs, as Command keeps them: top-left, top-right, bottom-right,
 * bottom-left.
 */
object Matrix {

    /**
     * Margin in px added on every side of a box for hit tests, so thin boxes stay easy to tap.
     */
    private const val EXPAND = 30f

    fun scaleCenter(src: FloatArray, scale: Float, center: FloatArray): FloatArray =
        FloatArray(src.size) { i -> center[i % 2] + (src[i] - center[i % 2]) * scale }

    /**
     * Positive degrees turn clockwise on screen, as Canvas.rotate does.
     */
    fun rotateInCenter(src: FloatArray, degrees: Float, center: FloatArray): FloatArray {
        val rad = Math.toRadians(degrees.toDouble())
        val cos = cos(rad).toFloat()
        val sin = sin(rad).toFloat()
        val dst = FloatArray(src.size)
        for (i in src.indices step 2) {
            val dx = src[i] - center[0]
            val dy = src[i + 1] - center[1]
            dst[i] = center[0] + dx * cos - dy * sin
            dst[i + 1] = center[1] + dx * sin + dy * cos
        }
        return dst
    }

    /**
     * Grows the box by EXPAND on each side along its own edges, so it keeps its rotation.
     */
    fun expandCenter(src: FloatArray): FloatArray {
        val u = unit(src[2] - src[0], src[3] - src[1])
        val v = unit(src[6] - src[0], src[7] - src[1])
        val su = floatArrayOf(-1f, 1f, 1f, -1f)
        val sv = floatArrayOf(-1f, -1f, 1f, 1f)
        return FloatArray(8) { i -> src[i] + EXPAND * (su[i / 2] * u[i % 2] + sv[i / 2] * v[i % 2]) }
    }

    /**
     * True when the point lies inside or on the convex quad; a quad with no area holds nothing.
     */
    fun pointInSrc(point: PointF, src: FloatArray): Boolean {
        var positive = false
        var negative = false
        for (i in 0 until 8 step 2) {
            val x1 = src[i]
            val y1 = src[i + 1]
            val cross = (src[(i + 2) % 8] - x1) * (point.y - y1) - (src[(i + 3) % 8] - y1) * (point.x - x1)
            if (cross > 0) positive = true else if (cross < 0) negative = true
        }
        return positive != negative
    }

    private fun unit(x: Float, y: Float): FloatArray {
        val length = hypot(x, y)
        return if (length == 0f) floatArrayOf(0f, 0f) else floatArrayOf(x / length, y / length)
    }
}
