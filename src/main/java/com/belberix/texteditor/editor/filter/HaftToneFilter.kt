package com.belberix.texteditor.editor.filter

import com.belberix.texteditor.editor.Model

/**
 * Halftone: black dots on white, one per cell, sized by the cell's darkness. The cell is
 * fractionalPixel of the width wide and fractionalPixel / aspectRatio of the height high, so
 * aspectRatio (height over width) keeps cells square. Starts at Model's resting tune.
 */
class HaftToneFilter : EditorFilter(
    """$FRAGMENT_HEADER
uniform float fractionalPixel;
uniform float aspectRatio;
void main() {
    vec2 cell = vec2(fractionalPixel, fractionalPixel / aspectRatio);
    vec2 center = (floor(textureCoordinate / cell) + 0.5) * cell;
    float darkness = 1.0 - dot(texture2D(inputImageTexture, center).rgb, vec3(0.2125, 0.7154, 0.0721));
    float distanceFromCenter = length((textureCoordinate - center) * vec2(1.0, aspectRatio));
    gl_FragColor = vec4(vec3(step(0.5 * fractionalPixel * darkness, distanceFromCenter)), 1.0);
}
"""
) {
    init {
        setAspectRatio(Model.MIN_TONE)
        setFractionalPixel(Model.MIN_PIXEL)
    }

    fun setAspectRatio(aspectRatio: Float) = setFloat("aspectRatio", aspectRatio)

    fun setFractionalPixel(fractionalPixel: Float) = setFloat("fractionalPixel", fractionalPixel)
}
