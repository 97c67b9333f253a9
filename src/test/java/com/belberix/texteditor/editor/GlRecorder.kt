package com.belberix.texteditor.editor

import android.opengl.GLES20
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Test shadow of GLES20: GL does not run under Robolectric, so this keeps what the code hands to
 * GL (shader sources, the viewport, each uniform's last value by name); other calls do nothing.
 */
@Implements(GLES20::class)
class GlRecorder {
    companion object {
        val uniforms = HashMap<String, List<Float>>()
        val sources = ArrayList<String>()
        private val names = ArrayList<String>()
        private val viewport = IntArray(4)

        @JvmStatic @Implementation
        fun glShaderSource(shader: Int, source: String) { sources += source }

        @JvmStatic @Implementation
        fun glGetUniformLocation(program: Int, name: String): Int =
            names.indexOf(name).takeIf { it >= 0 } ?: names.run { add(name); size - 1 }

        @JvmStatic @Implementation
        fun glUniform1f(location: Int, x: Float) { uniforms[names[location]] = listOf(x) }

        @JvmStatic @Implementation
        fun glUniform2f(location: Int, x: Float, y: Float) { uniforms[names[location]] = listOf(x, y) }

        @JvmStatic @Implementation
        fun glViewport(x: Int, y: Int, width: Int, height: Int) { intArrayOf(x, y, width, height).copyInto(viewport) }

        @JvmStatic @Implementation
        fun glGetIntegerv(pname: Int, params: IntArray, offset: Int) { viewport.copyInto(params, offset) }
    }
}

/** Plays the GL thread: surface created and sized, then one frame. */
fun Model.startSurface(width: Int, height: Int) {
    GlRecorder.uniforms.clear()
    GlRecorder.sources.clear()
    renderer.onSurfaceCreated(null, null)
    renderer.onSurfaceChanged(null, width, height)
    renderer.onDrawFrame(null)
}
