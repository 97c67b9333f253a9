/*
 * A GL surface whose touches go to a MultiTouchListener built around this view; both constructors
 * attach it, so coded and inflated instances behave alike.
 */
package com.belberix.texteditor.widget

import android.content.Context
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import com.belberix.texteditor.editor.MultiTouchListener

class SurfaceZoomView : GLSurfaceView {
    constructor(context: Context) : super(context) {
        setOnTouchListener(MultiTouchListener(this))
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setOnTouchListener(MultiTouchListener(this))
    }
}
