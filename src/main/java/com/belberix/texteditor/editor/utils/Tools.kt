/*
 * Pairs each editor tool with a drawable and a string resource; createTool wraps the pair in a
 * ToolItem for ToolsAdapter, which lists the tools in declaration order.
 */
package com.belberix.texteditor.editor.utils

import com.belberix.texteditor.R
import com.belberix.texteditor.feature.editor.data.ToolItem

/**
 * The editor's tools, each with the icon and label its button shows.
 */
enum class Tools(private val icon: Int, private val text: Int) {
    LAYERS(R.drawable.ic_tool_layers, R.string.text_layers),
    STYLES(R.drawable.ic_tool_styles, R.string.text_styles),
    STICKERS(R.drawable.ic_tool_stickers, R.string.text_stickers),
    FONT(R.drawable.ic_tool_font, R.string.text_font),
    COLOR(R.drawable.ic_tool_color, R.string.text_color),
    STROKE(R.drawable.ic_tool_stroke, R.string.txt_stroke),
    BACKGROUND(R.drawable.ic_tool_background, R.string.text_background),
    SIZE(R.drawable.ic_tool_size, R.string.text_size),
    ROTATE(R.drawable.ic_tool_rotate, R.string.text_rotate),
    ALIGN(R.drawable.ic_tool_align, R.string.text_style_align);

    /**
     * Builds a new ToolItem on each call; the ids are resolved only when a view binds them.
     */
    fun createTool() = ToolItem(icon, text)
}
