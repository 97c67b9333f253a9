package com.belberix.texteditor.entity

/**
 * A font's display name and its R.font resource.
 */
data class Font(
    val name: String,
    val resource: Int
)
