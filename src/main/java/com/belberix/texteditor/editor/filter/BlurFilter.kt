package com.belberix.texteditor.editor.filter

/**
 * A 5x5 box blur; samples lie 0.3% of the picture apart.
 */
class BlurFilter : EditorFilter(
    """$FRAGMENT_HEADER
void main() {
    vec4 sum = vec4(0.0);
    for (int x = -2; x <= 2; x++) {
        for (int y = -2; y <= 2; y++) {
            sum += texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * 0.003);
        }
    }
    gl_FragColor = sum / 25.0;
}
"""
)
