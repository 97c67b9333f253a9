/*
 * Inflates a fixed layout into this frame and fills its RecyclerView with a fixed-size list of
 * control rows. Each constructor repeats the same three steps, so the adapter is attached
 * whichever way the view is created.
 */
package com.belberix.texteditor.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.belberix.texteditor.R

class EditorControllerLayout : FrameLayout {
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.editor_controller_layout, this)
        toolControl = findViewById(R.id.tool_control)
        toolControl.adapter = ToolControlAdapter()
    }
    constructor(context: Context, attrs : AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.editor_controller_layout, this)
        toolControl = findViewById(R.id.tool_control)
        toolControl.adapter = ToolControlAdapter()
    }
    constructor(context: Context, attrs : AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.editor_controller_layout, this)
        toolControl = findViewById(R.id.tool_control)
        toolControl.adapter = ToolControlAdapter()
    }

    /**
     * Assigned in every constructor before any other use; reading it earlier would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var toolControl: RecyclerView

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)
    inner class ToolControlAdapter : RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // attachToRoot is false because the RecyclerView adds the row itself; passing parent
            // still lets the row's layout params be resolved.
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.control_layout_view, parent,false))
        }

        override fun getItemCount(): Int {
            // The list always has exactly 20 rows, whatever the data.
            return 20
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        }

    }
}
