package com.belberix.texteditor.editor.utils

import android.graphics.drawable.Drawable
import android.widget.TextView

/**
 * Sets the left compound drawable at its own size and keeps the other three.
 */
fun TextView.setDrawableLeft(drawable: Drawable?) {
    val d = compoundDrawables
    setCompoundDrawablesWithIntrinsicBounds(drawable, d[1], d[2], d[3])
}

/**
 * Sets the top compound drawable at its own size and keeps the other three.
 */
fun TextView.setDrawableTop(drawable: Drawable?) {
    val d = compoundDrawables
    setCompoundDrawablesWithIntrinsicBounds(d[0], drawable, d[2], d[3])
}
