/*
 * GL surface that measures itself with zero specs, ignoring the parent's size limits.
 */
package com.belberix.texteditor.widget

import android.content.Context
import android.opengl.GLSurfaceView

class FilterThump(context: Context) : GLSurfaceView(context) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(0, 0)
    }
}
