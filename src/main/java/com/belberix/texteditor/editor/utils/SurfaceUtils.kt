package com.belberix.texteditor.editor.utils

import android.opengl.GLSurfaceView
import com.belberix.texteditor.editor.Model

/**
 * Renders the model with GLES 2, only when a render is requested.
 */
fun GLSurfaceView.initSurface(model: Model) {
    setEGLContextClientVersion(2)
    setRenderer(model.renderer)
    renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
}
