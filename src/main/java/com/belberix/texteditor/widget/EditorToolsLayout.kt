/*
 * Builds a tool strip without being a View itself. The constructor inflates root without attaching
 * it to parent, so the caller must add root to a parent, and setup then adds one clickable item
 * per tool to container. Clicks are reported through the listener set with setOnToolClickListener.
 */
package com.belberix.texteditor.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.belberix.texteditor.R
import com.belberix.texteditor.editor.utils.Tools
import com.belberix.texteditor.editor.utils.setDrawableTop

class EditorToolsLayout(val context: Context, val parent: ViewGroup) {
    val container : ViewGroup
    val root : View
    init {
        val inflater = LayoutInflater.from(context)
        root = inflater.inflate(R.layout.layout_editor_tools, parent, false)
        container = root.findViewById(com.belberix.textstyles.R.id.container)
    }

    private var listener : OnToolClickListener? = null
    fun setOnToolClickListener(listener: OnToolClickListener) {
        this.listener = listener
    }

    /**
     * Each call appends items without clearing container, so calling it twice shows every tool
     * twice.
     */
    fun setup(tools : ArrayList<Tools>) {
        val inflater = LayoutInflater.from(context)
        for (tool in tools) {
            val item = tool.createTool()
            val view = inflater.inflate(R.layout.view_tool_item, container, false)
            view.findViewById<TextView>(R.id.txt_style).setText(item.text)
            view.findViewById<TextView>(R.id.txt_style).setDrawableTop(ContextCompat.getDrawable(view.context, item.icon))
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The listener is read at click time, so it may be set before or after setup;
                    // with none set, clicks do nothing.
                    listener?.onToolClick(tool)
                }
            })
            container.addView(view)
        }
    }

    interface OnToolClickListener {
        fun onToolClick(tool : Tools)
    }
}
