/*
 * Wraps the view_text_style layout in a RelativeLayout that the user can drag and transform
 * through a MultiTouchListener attached as its own touch listener. Callers set the text, its
 * gravity, the rotation of the whole view and a selected or clear background. The lock state is
 * held both here and in the listener, and the lock methods change both together.
 */
package com.belberix.texteditor.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.belberix.texteditor.R
import com.belberix.texteditor.editor.MultiTouchListener

import kotlinx.android.synthetic.main.view_text_style.view.*

class TextStyleView : RelativeLayout {

	// Java callers see the getter as getIsLocked() instead of the default isLocked(); the private
	// setter means only setLock and setUnlock change the value.
	@get:JvmName("getIsLocked")
	var isLocked = false
		private set

	private val paint = Paint()
	// Created during field initialisation, before any constructor body runs, so every constructor
	// can install it as the touch listener.
	private val multiTouchListener = MultiTouchListener(this)

	constructor(context: Context) : super(context) {
		inflate(getContext(), R.layout.view_text_style, this)
		setOnTouchListener(multiTouchListener)
		paint.isAntiAlias = true
		paint.color = Color.WHITE
	}

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		inflate(getContext(), R.layout.view_text_style, this)
		setOnTouchListener(multiTouchListener)
		paint.isAntiAlias = true
		paint.color = Color.WHITE
	}

	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
		inflate(getContext(), R.layout.view_text_style, this)
		setOnTouchListener(multiTouchListener)
		paint.isAntiAlias = true
		paint.color = Color.WHITE
	}

	fun setUnselectedStyleView() {
		root.setBackgroundColor(Color.TRANSPARENT)
	}

	fun setSelectedStyleView() {
		root.setBackgroundColor(ContextCompat.getColor(context, R.color.color_background_30))
	}

	fun setText(text: String) {
		txt_text_style.text = text
	}

	// Rotates the whole view, not just the text: 90 gives a rotation of 90f degrees about the
	// view's pivot.
	fun setStyleAlign(angle: Int) {
		rotation = angle.toFloat()
	}

	fun setTextStyleAlign(gravity: Int) {
		txt_text_style.gravity = gravity
	}

	fun setOnGestureControlListener(listener: MultiTouchListener.OnGestureControlListener) {
		multiTouchListener.setOnGestureControlListener(listener)
	}

	// Sets the flag here and in the listener together, so isLocked always matches what the
	// listener enforces.
	fun setLock() {
		isLocked = true
		multiTouchListener.setLocked(true)
	}

	fun setUnlock() {
		isLocked = false
		multiTouchListener.setLocked(false)
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		// A measure spec of 0 decodes as MeasureSpec.UNSPECIFIED with size 0, so the layout sizes
		// itself to its children and ignores the parent's limits.
		super.onMeasure(0, 0)
	}
}
