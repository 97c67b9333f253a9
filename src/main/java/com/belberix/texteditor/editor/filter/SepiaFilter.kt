package com.belberix.texteditor.editor.filter

/**
 * Sepia tone through the usual colour matrix.
 */
class SepiaFilter : EditorFilter(
    """$FRAGMENT_HEADER
void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    gl_FragColor = vec4(
        dot(color.rgb, vec3(0.393, 0.769, 0.189)),
        dot(color.rgb, vec3(0.349, 0.686, 0.168)),
        dot(color.rgb, vec3(0.272, 0.534, 0.131)),
        color.a);
}
"""
)
