package com.belberix.texteditor.editor.filter

/**
 * Saturation: 0 is grey, 1 the picture as it is, above 1 stronger colour, below 0 the
 * complementary hues.
 */
class SaturationFilter : EditorFilter(
    """$FRAGMENT_HEADER
uniform float saturation;
void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec3 gray = vec3(dot(color.rgb, vec3(0.2125, 0.7154, 0.0721)));
    gl_FragColor = vec4(mix(gray, color.rgb, saturation), color.a);
}
"""
) {
    init {
        setSaturation(1f)
    }

    fun setSaturation(saturation: Float) = setFloat("saturation", saturation)
}
