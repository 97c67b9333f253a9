/*
 * Data holder for one tool that carries only an integer title.
 */
package com.belberix.texteditor.feature.editor.data

data class Tool(
    val title: Int
)
