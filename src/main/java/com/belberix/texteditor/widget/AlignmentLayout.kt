/*
 * Inflates an alignment toolbar and turns taps on its four text buttons into calls on one
 * OnAlignmentListener. The owner places root and registers the listener; while none is set, taps
 * do nothing.
 */
package com.belberix.texteditor.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.belberix.texteditor.R

class AlignmentLayout(val context: Context, container: ViewGroup) {

    val root: View

    interface OnAlignmentListener {
        fun alignAbsoluteCenter()
        fun onAlignClick(value: Int)
    }

    private var listener: OnAlignmentListener? = null

    init {
        root = LayoutInflater.from(context).inflate(R.layout.layout_style_algin, container, false)

        root.findViewById<TextView>(R.id.align_base_line)
            .setOnClickListener { listener?.alignAbsoluteCenter() }

        // align_left sends 1, align_center 0 and align_right 2, while align_base_line calls
        // alignAbsoluteCenter with no value.
        root.findViewById<TextView>(R.id.align_left)
            .setOnClickListener { listener?.onAlignClick(1) }

        root.findViewById<TextView>(R.id.align_center)
            .setOnClickListener { listener?.onAlignClick(0) }

        root.findViewById<TextView>(R.id.align_right)
            .setOnClickListener { listener?.onAlignClick(2) }

    }

    fun setOnAlignmentClickListener(listener: OnAlignmentListener) {
        this.listener = listener
    }

}
