/*
 * Builds a palette of shape buttons from a layout and turns a click on one into a new shape
 * command for the registered listener. init wires each child of the styles container to
 * handleStyleEntity, which maps the child's type to a command subclass. Nothing is sent while no
 * listener is set.
 */
package com.belberix.texteditor.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import com.belberix.texteditor.R
import com.belberix.texteditor.widget.entity.Command
import com.belberix.texteditor.widget.entity.CommandStyle
import com.belberix.texteditor.widget.entity.HeartCommand
import com.belberix.texteditor.widget.entity.OutlineRectangle
import com.belberix.texteditor.widget.entity.RectangleCommand
import com.belberix.texteditor.widget.entity.RoundRectangleCommand
import com.belberix.texteditor.widget.entity.Star2Command
import com.belberix.texteditor.widget.entity.StarCommand
import com.belberix.texteditor.widget.entity.TriangleCommand
import com.belberix.texteditor.widget.style.StyleUtils

class ShapeTooLayout(context: Context, parent: ViewGroup) {

    /**
     * Inflated without attaching to parent; callers add getRoot() themselves.
     */
    private var root = LayoutInflater.from(context).inflate(R.layout.styles_layout, parent, false)

    private var listener: OnStyleClickListener? = null

    init {
        // Every child of styles_container must be a StyleView, or the cast below throws
        // ClassCastException.
        for (i in 0 until root.findViewById<LinearLayout>(R.id.styles_container).childCount) {
            val child = root.findViewById<LinearLayout>(R.id.styles_container).getChildAt(i) as StyleView
            child.setOnClickListener {
                handleStyleEntity(child.type)
            }
        }
    }

    // Maps the style view type to the shape command it creates
    private fun handleStyleEntity(type: Int) {
        // Each click builds a fresh command instance; a type matching no constant falls back to a
        // plain CommandStyle.
        val command = when (type) {
            StyleUtils.TYPE_RECTANGLE -> RectangleCommand()
            StyleUtils.TYPE_TRIANGLE -> TriangleCommand()
            StyleUtils.TYPE_ROUND_RECTANGLE -> RoundRectangleCommand()
            StyleUtils.TYPE_STAR -> StarCommand()
            StyleUtils.TYPE_HEART -> HeartCommand()
            StyleUtils.TYPE_STAR_2 -> Star2Command()
            StyleUtils.TYPE_OUTLINE_RECTANGLE -> OutlineRectangle()
            else -> CommandStyle()
        }
        listener?.onStyleClick(command)
    }

    fun getRoot() = root

    fun setStyleClickListener(listener: OnStyleClickListener) {
        this.listener = listener
    }

    interface OnStyleClickListener {
        fun onStyleClick(command: Command)
    }
}
