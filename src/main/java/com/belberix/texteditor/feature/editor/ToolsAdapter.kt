/*
 * Tools.values() feeds each cell through createTool, and the resource ids are resolved when the
 * cell is bound; the adapter keeps no selection state.
 */
package com.belberix.texteditor.feature.editor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.belberix.texteditor.R
import com.belberix.texteditor.editor.utils.Tools
import com.belberix.texteditor.editor.utils.setDrawableTop

/**
 * Lists every tool with its icon and label; a tap reports the tool to the listener.
 */
class ToolsAdapter(private val listener: OnToolClickListener) :
    RecyclerView.Adapter<ToolsAdapter.Holder>() {

    /**
     * The array never changes after construction, so positions index it directly and the item
     * count stays fixed.
     */
    private val tools = Tools.values()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(
            LayoutInflater.from(parent.context).inflate(R.layout.view_tool_item, parent, false)
        )
    }

    override fun getItemCount(): Int = tools.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val tool = tools[position]
        val item = tool.createTool()
        holder.title.setText(item.text)
        // Replaces only the top compound drawable and keeps any the layout set on the other sides.
        holder.title.setDrawableTop(ContextCompat.getDrawable(holder.itemView.context, item.icon))
        // The lambda captures the tool rather than the position, so rebinding a recycled holder
        // replaces the listener for the new tool.
        holder.itemView.setOnClickListener {
            listener.onStyleClick(tool)
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.txt_style)
    }
}
