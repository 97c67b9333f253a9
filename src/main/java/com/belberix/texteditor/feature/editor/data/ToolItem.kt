/*
 * Data holder that pairs an integer icon with an integer text for one tool entry.
 */
package com.belberix.texteditor.feature.editor.data

data class ToolItem(
    val icon: Int,
    val text: Int
)
