/*
 * Serves as the default concrete Command and draws a circle of diameter width, filled with the
 * entity's background colour and alpha and outlined in white. attach centres the item on the
 * canvas. Colour and opacity setters update flex and the fill paint together, so both stay in
 * step.
 */
package com.belberix.texteditor.widget.entity

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF

open class CommandStyle(
		entity: FlexEntity = FlexEntity()
) : Command(entity) {

	protected var path = Path()

	protected val contentPaint = Paint()
	private val strokePaint = Paint()

	/**
	 * Paints take their starting values from the entity here; strokeAlpha is read only at this
	 * point.
	 */
	init {
		contentPaint.apply {
			isAntiAlias = true
			color = entity.backgroundColor
			alpha = entity.backgroundAlpha
		}
		strokePaint.apply {
			isAntiAlias = true
			color = Color.WHITE
			alpha = entity.strokeAlpha
			strokeWidth = 3f
			style = Paint.Style.STROKE
		}
	}

	override fun attach(canvasWidth: Int, canvasHeight: Int) {
		super.attach(canvasWidth, canvasHeight)
		moveToCenter()
	}

	/**
	 * Setting the paint colour also sets its alpha channel, so backgroundAlpha has to be applied
	 * again afterwards.
	 */
	fun setContentColor(color: Int) {
		flex.apply {
			backgroundColor = color
			contentPaint.apply {
				this.color = backgroundColor
				alpha = backgroundAlpha
			}
		}
	}

	fun updateContentAlpha(alpha: Float) {
		// 0f - 100f
		flex.apply {
			// Maps a percentage to 0..255 with truncation: 50 gives 127.
			backgroundAlpha = (alpha / 100 * 255).toInt()
			contentPaint.alpha = backgroundAlpha
		}
	}

	fun getContentOpacity() = flex.backgroundAlpha / 255f * 100

	private fun moveToCenter() {
		moveCenterTo(absoluteCenter())
	}

	private fun moveCenterTo(point: PointF) {
		flex.apply {
			x = point.x
			y = point.y
		}
	}

	/**
	 * Gives the top-left corner that centres the unscaled box: a canvas of 1080x1920 and an item
	 * of 200x100 give (440, 910).
	 */
	override fun absoluteCenter(): PointF {
		return flex.run {
			PointF(
					canvasWidth * 0.5f - width * 0.5f,
					canvasHeight * 0.5f - height * 0.5f
			)
		}
	}

	override fun drawContent(canvas: Canvas) {
		flex.apply {
			val centerX = x + width / 2f
			val centerY = y + height / 2f
			val radius = width * 0.5f
			canvas.apply {
				// Scales and rotates around the item's centre, then moves to x,y so the circle can
				// be drawn at local (radius, radius). Height is not used.
				save()
				scale(scale, scale, centerX, centerY)
				rotate(rotation, centerX, centerY)
				translate(x, y)
				drawCircle(0f + radius, 0f + radius, radius, contentPaint)
				drawCircle(0f + radius, 0f + radius, radius, strokePaint)
				restore()
			}
		}
	}

	/**
	 * This is the lower bound that postScale and updateScale check.
	 */
	override fun getMinScale(): Float {
		return 0.04f
	}

}
