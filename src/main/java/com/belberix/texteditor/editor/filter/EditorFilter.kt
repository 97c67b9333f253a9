package com.belberix.texteditor.editor.filter

import android.opengl.GLES20
import com.belberix.texteditor.editor.utils.ShaderUtils
import java.nio.FloatBuffer
import java.util.LinkedList

/**
 * Start of every fragment shader: the picture and the coordinate to sample it at.
 */
internal const val FRAGMENT_HEADER = """
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
"""

private const val VERTEX_SHADER = """
attribute vec2 position;
attribute vec2 inputTextureCoordinate;
uniform vec2 scale;
varying vec2 textureCoordinate;
void main() {
    gl_Position = vec4(position * scale, 0.0, 1.0);
    textureCoordinate = inputTextureCoordinate;
}
"""

/**
 * Draws the picture unchanged, scaled about the centre by setScale; subclasses bring their own
 * fragment shader. Values set from the UI thread are queued and applied on the GL thread at the
 * start of the next onDraw.
 */
open class EditorFilter(
    private val fragmentShader: String = "$FRAGMENT_HEADER void main() { gl_FragColor = texture2D(inputImageTexture, textureCoordinate); }"
) {
    var program = 0
        private set
    protected var width = 1
    protected var height = 1
    private var position = 0
    private var coordinate = 0
    private val onRunDraws = LinkedList<Runnable>()

    init {
        setScale(1f, 1f)
    }

    /**
     * Compiles and links the program once, on the GL thread. The size starts as the current
     * viewport, as onSurfaceChanged reaches only the filter in use.
     */
    fun ifNeedInit() {
        if (program != 0) return
        program = ShaderUtils.loadProgram(VERTEX_SHADER, fragmentShader)
        position = GLES20.glGetAttribLocation(program, "position")
        coordinate = GLES20.glGetAttribLocation(program, "inputTextureCoordinate")
        val viewport = IntArray(4)
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0)
        onSurfaceChanged(viewport[2], viewport[3])
    }

    open fun onSurfaceChanged(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    fun setScale(x: Float, y: Float) = runOnDraw {
        GLES20.glUniform2f(location("scale"), x, y)
    }

    /**
     * Draws the texture on the quad as a triangle strip; with no texture yet (-1) only the queued
     * values are applied.
     */
    fun onDraw(textureId: Int, cube: FloatBuffer, texture: FloatBuffer) {
        GLES20.glUseProgram(program)
        synchronized(onRunDraws) {
            while (!onRunDraws.isEmpty()) onRunDraws.poll().run()
        }
        if (textureId == -1) return
        cube.position(0)
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, cube)
        GLES20.glEnableVertexAttribArray(position)
        texture.position(0)
        GLES20.glVertexAttribPointer(coordinate, 2, GLES20.GL_FLOAT, false, 0, texture)
        GLES20.glEnableVertexAttribArray(coordinate)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        GLES20.glUniform1i(location("inputImageTexture"), 0)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(position)
        GLES20.glDisableVertexAttribArray(coordinate)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
    }

    protected fun runOnDraw(runnable: Runnable) {
        synchronized(onRunDraws) { onRunDraws.add(runnable) }
    }

    protected fun location(name: String) = GLES20.glGetUniformLocation(program, name)

    protected fun setFloat(name: String, value: Float) = runOnDraw {
        GLES20.glUniform1f(location(name), value)
    }
}
