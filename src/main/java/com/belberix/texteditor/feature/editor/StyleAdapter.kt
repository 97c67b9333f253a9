package com.belberix.texteditor.feature.editor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.belberix.texteditor.R

/**
 * Lists the shape styles of styles_layout, one StyleView per cell; the view type is the shape's
 * position in that layout.
 */
class StyleAdapter : RecyclerView.Adapter<StyleAdapter.Holder>() {

    override fun getItemViewType(position: Int): Int = position

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val styles = LayoutInflater.from(parent.context)
            .inflate(R.layout.styles_layout, parent, false)
            .findViewById<LinearLayout>(R.id.styles_container)
        val view = styles.getChildAt(viewType)
        styles.removeView(view)
        return Holder(view)
    }

    /**
     * styles_layout holds the eight shapes, StyleView types 0 to 7.
     */
    override fun getItemCount(): Int = 8

    override fun onBindViewHolder(holder: Holder, position: Int) = Unit

    class Holder(view: View) : RecyclerView.ViewHolder(view)
}
