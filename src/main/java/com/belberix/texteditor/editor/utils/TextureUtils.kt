package com.belberix.texteditor.editor.utils

object TextureUtils {
    /**
     * Texture corners in Model's vertex order (bottom-left, bottom-right, top-left, top-right).
     * A bitmap's first row is uploaded at t = 0, so the top vertices take t = 0 and the picture
     * stands upright.
     */
    val TEXTURE_COOR = floatArrayOf(
        0.0f, 1.0f,
        1.0f, 1.0f,
        0.0f, 0.0f,
        1.0f, 0.0f
    )
}
