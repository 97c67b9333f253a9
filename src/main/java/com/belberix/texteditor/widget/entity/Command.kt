/*
 * Holds the shared geometry and selection logic for items drawn on a canvas, with position, size,
 * scale, rotation, colours and lock kept in a FlexEntity. onDraw first rebuilds src, the four
 * transformed corners, and then calls the subclass's drawContent. Hit tests, handle drawing and
 * handle-driven scale or resize all read src, so they reflect the state from the last onDraw.
 * postTranslate, updateRotation and postScale do nothing while flex.isLock is set, but updateScale
 * and the handle methods ignore the lock. copySelf copies flex and rebuilds the matching subclass
 * around the copy.
 */
package com.belberix.texteditor.widget.entity

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent

import com.belberix.texteditor.utils.Matrix

import kotlin.math.sqrt

abstract class Command(
		var flex: FlexEntity = FlexEntity()
) {

	private var borderPaint = Paint()
	private var primaryHandlePaint = Paint()
	private var primaryHandleBorder = Paint()

	/**
	 * Corner points as x,y pairs in this order: top-left (0,1), top-right (2,3), bottom-right
	 * (4,5), bottom-left (6,7), after scale and rotation.
	 */
	private var src = FloatArray(8)
	private val backgroundPath = Path()

	init {
		borderPaint.apply {
			isAntiAlias = true
			style = Paint.Style.STROKE
			strokeWidth = 2f
			color = Color.WHITE
			strokeCap = Paint.Cap.ROUND
			pathEffect = DashPathEffect(floatArrayOf(10f, 20f), 1f)
			setShadowLayer(8f, 2f, 2f, Color.argb(90, 22, 55, 44))
		}
		primaryHandlePaint.apply {
			isAntiAlias = true
			color = Color.WHITE
			setShadowLayer(8f, 2f, 2f, Color.argb(90, 22, 55, 44))
		}
		primaryHandleBorder.apply {
			isAntiAlias = true
			color = Color.WHITE
			setShadowLayer(4f, 1f, 1f, Color.argb(90, 22, 55, 44))
			style = Paint.Style.STROKE
			strokeWidth = 3f
		}
	}

	/**
	 * Converts alpha 0..255 to a percentage: 255 gives 100 and 128 gives about 50.2.
	 */
	fun getBackgroundOpacity() = flex.backgroundAlpha / 255f * 100

	fun copySelf(): Command {
		val newCopy = flex.copy()

		// The when takes the first branch that matches, so a subclass must come before any type it
		// extends; any type not listed is copied as a plain CommandStyle. Shape copies are built
		// without calling attach.
		return when (this) {
			is TextCommand -> {
				TextCommand(newCopy).apply {
					updateFontSize()
					attach(newCopy.canvasWidth, newCopy.canvasHeight)
				}
			}
			is ImageCommand -> ImageCommand(newCopy).apply {
				// The copy is given the source's bitmap instead of loading a new one.
				bitmap = this@Command.bitmap
				attach(newCopy.canvasWidth, newCopy.canvasHeight)
			}
			is RoundRectangleCommand -> RoundRectangleCommand(newCopy)
			is OutlineRectangle -> OutlineRectangle(newCopy)
			is RectangleCommand -> RectangleCommand(newCopy)
			is TriangleCommand -> TriangleCommand(newCopy)
			is StarCommand -> StarCommand(newCopy)
			is Star2Command -> Star2Command(newCopy)
			is HeartCommand -> HeartCommand(newCopy)
			else -> CommandStyle(newCopy)
		}
	}

	abstract fun getMinScale(): Float

	abstract fun absoluteCenter(): PointF

	abstract fun drawContent(canvas: Canvas)

	/**
	 * updateMatrix must run first so that src matches the current flex before drawing and before
	 * any later hit test.
	 */
	fun onDraw(canvas: Canvas) {
		updateMatrix()
		drawContent(canvas)
	}

	fun postTranslate(dx: Float, dy: Float) {
		flex.apply {
			if (!isLock) {
				this.x += dx
				this.y += dy
			}
		}
	}

	open fun attach(canvasWidth: Int, canvasHeight: Int) {
		flex.apply {
			this.canvasWidth = canvasWidth
			this.canvasHeight = canvasHeight
		}
	}

	/**
	 * Only x changes: 0 centres the item, 1 puts it at the left edge, and any other value puts it
	 * at the right edge using the unscaled width, so a canvas 1080 wide and an item 200 wide gives
	 * x = 880.
	 */
	fun moveToAlign(alignType: Int) {
		flex.apply {
			when (alignType) {
				0 -> x = absoluteCenter().x
				1 -> x = 0f
				else -> x = canvasWidth.toFloat() - width
			}
		}
	}

	fun updateRotation(degrees: Float) {
		flex.apply {
			if (!isLock) {
				rotation += degrees
				// Keeps the value strictly between -360 and 360 but keeps its sign: 350 + 20 gives
				// 10, and -350 - 20 gives -10.
				rotation %= 360f
			}
		}
	}

	/**
	 * Multiplies the scale. A result outside [getMinScale(), 14] is thrown away, not clamped:
	 * scale 10 times 1.5 would be 15, so the scale stays 10.
	 */
	fun postScale(factor: Float) {
		flex.apply {
			if (!isLock) {
				val newScale = scale * factor
				if (newScale >= getMinScale() && newScale <= 14f) {
					scale = newScale
				}
			}
		}
	}

	/**
	 * Adds to the scale instead of multiplying it, with the same bounds, and works even when the
	 * item is locked.
	 */
	fun updateScale(delta: Float) {
		flex.apply {
			val newScale = scale + delta
			if (newScale >= getMinScale() && newScale <= 14f) {
				scale = newScale
			}
		}
	}

	/**
	 * Builds the unrotated box from x, y, width and height, then scales and rotates it around its
	 * unscaled centre. The pivot is also stored in flex.
	 */
	private fun updateMatrix() {
		flex.apply {
			src[0] = x
			src[1] = y
			src[2] = x + width
			src[3] = src[1]
			src[4] = src[2]
			src[5] = y + height
			src[6] = src[0]
			src[7] = src[5]

			// At this point src[0] and src[1] still hold the raw x and y, so the pivot is x +
			// width/2, y + height/2.
			pivotX = getCenterX()
			pivotY = getCenterY()
			src = Matrix.scaleCenter(src, scale, floatArrayOf(pivotX, pivotY))
			src = Matrix.rotateInCenter(src, rotation, floatArrayOf(pivotX, pivotY))
		}
	}

	fun containSelected(point: PointF): Command? {
		// Returns this when the point lies inside the region Matrix builds from src, and null
		// otherwise.
		return if (Matrix.pointInSrc(point, Matrix.expandCenter(src))) this else null
	}

	fun containHandleBottom(event: MotionEvent): Boolean {
		// The touch box is 120 px square (2 × HANDLE_CONTAIN), centred 7.5 px right of and below
		// the corner. A bottom-right corner at (100,200) gives the box 47.5..167.5 by
		// 147.5..267.5.
		val half = HANDLE_RADIUS / 2
		val cx = src[4] + half
		val cy = src[5] + half
		return RectF(cx - HANDLE_CONTAIN, cy - HANDLE_CONTAIN, cx + HANDLE_CONTAIN, cy + HANDLE_CONTAIN)
				.contains(event.x, event.y)
	}

	fun containHandleTop(event: MotionEvent): Boolean {
		val half = HANDLE_RADIUS / 2
		val cx = src[0] + half
		val cy = src[1] + half
		return RectF(cx - HANDLE_CONTAIN, cy - HANDLE_CONTAIN, cx + HANDLE_CONTAIN, cy + HANDLE_CONTAIN)
				.contains(event.x, event.y)
	}

	fun containHandleRight(event: MotionEvent): Boolean {
		val half = HANDLE_RADIUS / 2
		val cx = src[2] + half
		val cy = src[3] + half
		return RectF(cx - HANDLE_CONTAIN, cy - HANDLE_CONTAIN, cx + HANDLE_CONTAIN, cy + HANDLE_CONTAIN)
				.contains(event.x, event.y)
	}

	fun updateScaleTop(x: Float, y: Float) {
		// The bottom-right corner stays fixed, and the scale is multiplied by the new distance
		// over the old one: with an old diagonal of 100 and a finger 150 away, the scale grows 1.5
		// times. No bounds or lock are checked.
		val dNew = getDistance(x - src[4], y - src[5])
		val dOld = getDistance(src[0] - src[4], src[1] - src[5])

		flex.scale = flex.scale * (dNew / dOld)
	}

	fun updateScaleBottom(x: Float, y: Float) {
		// The same as updateScaleTop, but the top-left corner stays fixed.
		val dNew = getDistance(x - src[0], y - src[1])
		val dOld = getDistance(src[4] - src[0], src[5] - src[1])

		flex.scale = flex.scale * (dNew / dOld)
	}

	fun updateResizeBottom(x: Float, y: Float) {
		// The change in width is how far the distance from the bottom-left corner changes when the
		// bottom-right corner moves to the touch point, and height uses the top-right corner the
		// same way. Both are truncated: a distance of 200 becoming 230 adds 30 to width.
		val dNewXL = getDistance(x - src[6], y - src[7])
		val dOldXL = getDistance(src[4] - src[6], src[5] - src[7])
		val deltaWidth = dNewXL - dOldXL
		val dNewYL = getDistance(x - src[2], y - src[3])
		val dOldYL = getDistance(src[4] - src[2], src[5] - src[3])
		val deltaHeight = dNewYL - dOldYL

		flex.apply {
			width += deltaWidth.toInt()
			height += deltaHeight.toInt()
		}
	}

	fun updateResizeTop(x: Float, y: Float) {
		val dNewXL = getDistance(x - src[2], y - src[3])
		val dOldXL = getDistance(src[0] - src[2], src[1] - src[3])
		val deltaWidth = dNewXL - dOldXL
		val dNewYL = getDistance(x - src[6], y - src[7])
		val dOldYL = getDistance(src[0] - src[6], src[1] - src[7])
		val deltaHeight = dNewYL - dOldYL

		// x and y move back by the amounts that width and height grow, so the far edges of the
		// unrotated box stay where they were.
		flex.apply {
			this.x -= deltaWidth.toInt()
			this.y -= deltaHeight.toInt()
			width += deltaWidth.toInt()
			height += deltaHeight.toInt()
		}
	}

	private fun getDistance(deltaX: Float, deltaY: Float): Float {
		return sqrt((deltaX * deltaX + deltaY * deltaY).toDouble()).toFloat()
	}

	/**
	 * Correct only inside updateMatrix, while src[0] and src[1] still hold the untransformed x and
	 * y.
	 */
	private fun getCenterX(): Float {
		return src[0] + flex.width * 0.5f
	}

	private fun getCenterY(): Float {
		return src[1] + flex.height * 0.5f
	}

	/**
	 * Draws the dashed outline along the transformed edges and filled handles at the top-left and
	 * bottom-right corners. The ringed handles at the other two corners appear only when both
	 * scaled sides exceed 70: width 100, height 40 and scale 1.5 give a height of 60, so they stay
	 * hidden.
	 */
	fun drawSelected(canvas: Canvas?) {
		if (canvas != null) {
			canvas.drawLine(src[0], src[1], src[2], src[3], borderPaint)
			canvas.drawLine(src[2], src[3], src[4], src[5], borderPaint)
			canvas.drawLine(src[4], src[5], src[6], src[7], borderPaint)
			canvas.drawLine(src[6], src[7], src[0], src[1], borderPaint)

			flex.apply {
				val cHeight = height * scale
				val cWidth = width * scale
				if (cHeight > 70 && cWidth > 70) {
					canvas.drawCircle(src[2], src[3], HANDLE_RADIUS + 7.5f, primaryHandleBorder)
				}
			}

			canvas.drawCircle(src[0], src[1], HANDLE_RADIUS, primaryHandlePaint)
			canvas.drawCircle(src[4], src[5], HANDLE_RADIUS, primaryHandlePaint)

			flex.apply {
				val cHeight = height * scale
				val cWidth = width * scale
				if (cHeight > 70 && cWidth > 70) {
					canvas.drawCircle(src[6], src[7], HANDLE_RADIUS + 7.5f, primaryHandleBorder)
				}
			}
		}
	}

	companion object {
		/**
		 * HANDLE_RADIUS is the drawn radius of a handle, and HANDLE_CONTAIN is half the side of
		 * its touch box.
		 */
		const val HANDLE_RADIUS = 15f
		const val HANDLE_CONTAIN = 60f
	}
}
