package com.belberix.texteditor.editor.utils

/**
 * The picture filters; each Model keeps one shader per value, and getName() is the label under
 * its preview.
 */
enum class Filters(private val label: String) {
    NORMAL("Normal"),
    GRAY_SCALE("Gray scale"),
    BLUR("Blur"),
    CONTRAST("Contrast"),
    SEPIA("Sepia"),
    VIGNETTE("Vignette"),
    PIXEL("Pixel"),
    TRANSFORMATION("Transformation");

    fun getName(): String = label
}
