/*
 * Callbacks from the editor's tool lists: a plain tool tap, a chosen filter and a chosen style
 * tool.
 */
package com.belberix.texteditor.feature.editor

import com.belberix.texteditor.editor.utils.Filters
import com.belberix.texteditor.editor.utils.Tools

interface OnToolClickListener {
    fun onToolClick()
    fun onFilterClick(filter: Filters)
    fun onStyleClick(style: Tools)
}
