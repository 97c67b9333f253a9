package com.belberix.texteditor.editor.utils

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils

/**
 * GL helpers; every call must run on the thread that owns the GL context.
 */
object ShaderUtils {
    /**
     * Uploads the bitmap to a new 2D texture and returns its id. Clamped and without mipmaps, so
     * any bitmap size works on GLES 2.
     */
    fun loadTexture(bitmap: Bitmap): Int {
        val textures = IntArray(1)
        GLES20.glGenTextures(1, textures, 0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0])
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        return textures[0]
    }

    /**
     * Compiles both shaders and links them; a compile or link failure is logged by GL and yields
     * a program that draws nothing.
     */
    fun loadProgram(vertexSource: String, fragmentSource: String): Int {
        val program = GLES20.glCreateProgram()
        for ((type, source) in listOf(GLES20.GL_VERTEX_SHADER to vertexSource, GLES20.GL_FRAGMENT_SHADER to fragmentSource)) {
            val shader = GLES20.glCreateShader(type)
            GLES20.glShaderSource(shader, source)
            GLES20.glCompileShader(shader)
            GLES20.glAttachShader(program, shader)
            // Flagged for deletion; GL frees it with the program.
            GLES20.glDeleteShader(shader)
        }
        GLES20.glLinkProgram(program)
        return program
    }
}
