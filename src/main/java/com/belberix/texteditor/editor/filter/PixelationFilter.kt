package com.belberix.texteditor.editor.filter

import android.opengl.GLES20

/**
 * Pixelates the picture: each block takes the colour at its centre. Starts at 1 px, the picture
 * as it is.
 */
class PixelationFilter : EditorFilter(
    """$FRAGMENT_HEADER
uniform vec2 pixel;
void main() {
    gl_FragColor = texture2D(inputImageTexture, (floor(textureCoordinate / pixel) + 0.5) * pixel);
}
"""
) {
    private var pixel = 1f

    /** A new size keeps the blocks' size in pixels. */
    override fun onSurfaceChanged(width: Int, height: Int) {
        super.onSurfaceChanged(width, height)
        updatePixel(pixel)
    }

    /**
     * The block size in surface pixels, turned into a fraction of the surface on the GL thread.
     */
    fun updatePixel(pixel: Float) {
        this.pixel = pixel
        runOnDraw { GLES20.glUniform2f(location("pixel"), pixel / width, pixel / height) }
    }
}
