package com.belberix.texteditor.editor

import android.opengl.GLES20
import android.opengl.GLSurfaceView
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * Hands the surface's GL callbacks to the attached Model; each frame is drawn and then offered to
 * a pending save.
 */
class ShaderRenderer : GLSurfaceView.Renderer {
    private lateinit var model: Model

    fun attach(model: Model) {
        this.model = model
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        model.onSurfaceCreate()
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        GLES20.glViewport(0, 0, width, height)
        model.onSurfaceChanged(width, height)
    }

    override fun onDrawFrame(gl: GL10?) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        model.onDraw()
        // The whole surface, as sized in onSurfaceChanged.
        model.saveFilterImage(0, 0, model.viewWidth, model.viewHeight)
    }
}
