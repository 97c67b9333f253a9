package com.belberix.texteditor.editor.filter

import com.belberix.texteditor.editor.Model

/**
 * Black and white balance: luminance below start - center is black, above start + center white,
 * with a smoothstep between. Starts at Model's resting balance.
 */
class BlackWhiteFilter : EditorFilter(
    """$FRAGMENT_HEADER
uniform float start;
uniform float center;
void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    float luminance = dot(color.rgb, vec3(0.299, 0.587, 0.114));
    gl_FragColor = vec4(vec3(smoothstep(start - center, start + center, luminance)), color.a);
}
"""
) {
    init {
        setStart(Model.MIN_BALANCE_START)
        setCenter(Model.MIN_BALANCE_CENTER)
    }

    /** The threshold, 0 to 1. */
    fun setStart(start: Float) = setFloat("start", start)

    /** Half the width of the soft band around the threshold. */
    fun setCenter(center: Float) = setFloat("center", center)
}
