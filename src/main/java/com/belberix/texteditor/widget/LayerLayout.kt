/*
 * Builds a panel, exposed through root, that lists palette swatches as tappable colour chips
 * beside an alpha slider. Picks and user slider changes go to an OnLayerClickListener.
 * selectedColor is the shared selection: the adapter reads it to show the indicator, and both a
 * chip tap and setLayerBackground write it before updateSnapper scrolls that chip to the centre.
 * setup must run before the list shows anything or setLayerBackground can scroll it.
 */
package com.belberix.texteditor.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.belberix.texteditor.R
import com.google.android.material.slider.Slider
import kotlin.math.floor

class LayerLayout(val context: Context, parent : ViewGroup) {

    internal var listener: OnLayerClickListener? = null
    internal var selectedColor = 0
    private var adapter: ColorAdapter? = null

    val root: View
    private val colorList: RecyclerView
    private val alphaSlider: Slider
    /**
     * Only used to compute how far the selected chip is from its snap position; it is not attached
     * to the list here.
     */
    private val snapHelper = LinearSnapHelper()
    init {

        // The parent supplies layout params, but the view is not attached; the caller places root.
        val view = LayoutInflater.from(context).inflate(R.layout.layers_style_layout,parent,false)
        colorList = view.findViewById(R.id.color_container)
        alphaSlider = view.findViewById(R.id.stroke_slider)

        root = view
    }

    fun setOnLayerClickListener(listener: OnLayerClickListener) {
        this.listener = listener
    }

    fun setup(colors: List<Palette.Swatch>) {
        adapter = ColorAdapter(colors)
        colorList.adapter = adapter
        // Only user changes are forwarded, so setting the slider from setLayerBackground does not
        // echo back to the listener.
        alphaSlider.addOnChangeListener { _, value, fromUser -> if (fromUser) listener?.onValueChange(value) }
    }

    fun setLayerBackground(color: Int, alpha: Float) {
        // The alpha is floored first, so 42.8 shows as 42.
        alphaSlider.value = floor(alpha)
        selectedColor = color
        if (adapter != null) {
            updateSnapper()
            adapter!!.notifyDataSetChanged()
        }
    }

    fun updateSnapper() {
        // The fallback 0 applies only when there is no adapter; an unknown colour yields -1 from
        // selectedPosition.
        val i = adapter?.selectedPosition(selectedColor) ?: 0
        val layoutManager = colorList.layoutManager ?: return
        val centerView = layoutManager.findViewByPosition(i)
        // A chip that is not laid out cannot be measured, so the list jumps to it without
        // centring.
        if (centerView == null) {
            colorList.scrollToPosition(i)
            return
        }
        val snapDistance = snapHelper.calculateDistanceToFinalSnap(layoutManager, centerView)
        if (snapDistance != null && (snapDistance[0] != 0 || snapDistance[1] != 0)) {
            colorList.smoothScrollBy(snapDistance[0], snapDistance[1])
        }
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val colorView: View
        val indicator: View
        init {
            colorView = view.findViewById(R.id.color_view)
            indicator = view.findViewById<StyleIndicatorView>(R.id.selected_indicator)
        }
    }

    inner class ColorAdapter(private val colors: List<Palette.Swatch>) : RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_color,parent, false))
        }

        fun selectedPosition(color: Int) : Int {
            // The first swatch with that rgb wins; indexOf(null) gives -1 when none matches.
            return colors.indexOf(colors.find { it.rgb == color })
        }

        override fun getItemCount(): Int {
            return colors.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val swatch = colors[position]
            holder.colorView.setBackgroundColor(swatch.rgb)
            if (selectedColor == swatch.rgb) {
                holder.indicator.visibility = View.VISIBLE
            } else {
                holder.indicator.visibility = View.INVISIBLE
            }
            // The listener hears the tap before the selection changes; the whole list is then
            // rebound to move the indicator.
            holder.view.setOnClickListener {
                listener?.onAddLayerClick(swatch.rgb)
                selectedColor = swatch.rgb
                updateSnapper()
                notifyDataSetChanged()
            }

        }

    }

    interface OnLayerClickListener {
        fun onAddLayerClick(color: Int)
        fun onValueChange(value: Float)
    }
}
