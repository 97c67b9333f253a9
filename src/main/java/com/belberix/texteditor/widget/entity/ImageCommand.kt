/*
 * Draws a bitmap that fills its entity box and is center-cropped, or a filled rectangle in the
 * content paint when no bitmap is set. Each draw applies scale and rotation about the box center,
 * moves to the entity position, fits the bitmap with a matrix and clips to the box so the overflow
 * is hidden.
 */
package com.belberix.texteditor.widget.entity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF

class ImageCommand(
    entity: FlexEntity = FlexEntity(),
) : RectangleCommand(entity) {

    var bitmap: Bitmap? = null

    /**
     * Last seen bitmap size. It stays 1x1 until a bitmap is drawn, and keeps the old size if the
     * bitmap is later cleared.
     */
    private var dWidth = 1
    private var dHeight = 1
    private val matrix = Matrix()

    init {
        // Runs after RectangleCommand's init, so type 6 replaces the 1 set there.
        flex.type = 6
        contentPaint.isFilterBitmap = true
        contentPaint.alpha = entity.backgroundAlpha
    }

    override fun getMinScale(): Float = 0.04f

    override fun drawContent(canvas: Canvas) = with(flex) {
        canvas.save()
        updateInternalMatrix(canvas)
        canvas.clipRect(0f, 0f, width.toFloat(), height.toFloat())
        bitmap?.run {
            canvas.drawBitmap(this, matrix, contentPaint)
        } ?: run {
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), contentPaint)
        }
        canvas.restore()
    }

    private fun updateInternalMatrix(canvas: Canvas) = with(flex) {
        bitmap?.let {
            dWidth = it.width
            dHeight = it.height
        }

        val widthRatio = dWidth * height
        val heightRatio = width * dHeight

        val scaleFactor: Float
        val dx: Float
        val dy: Float

        // The bitmap is wider than the box when dWidth/dHeight > width/height, compared here by
        // cross-multiplying. For example, 200x100 into a 100x100 box gives scale 1 and dx -50, and
        // the clip trims each side.
        if (widthRatio > heightRatio) {
            scaleFactor = height.toFloat() / dHeight
            dx = (width.toFloat() - dWidth * scaleFactor) * 0.5f
            dy = 0F
        } else {
            scaleFactor = width.toFloat() / dWidth
            dx = 0F
            dy = (height - dHeight * scaleFactor) * 0.5f
        }

        matrix.setScale(scaleFactor, scaleFactor)
        matrix.postTranslate(dx, dy)

        val centerX = x + width / 2f
        val centerY = y + height / 2f

        canvas.scale(flex.scale, flex.scale, centerX, centerY)
        canvas.rotate(rotation, centerX, centerY)
        canvas.translate(x, y)
    }

    override fun absoluteCenter(): PointF {
        return PointF(
            flex.canvasWidth * 0.5f - flex.width * 0.5f,
            flex.canvasHeight * 0.5f - flex.height * 0.5f
        )
    }
}
