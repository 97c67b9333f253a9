/*
 * Shows a scrolling list of palette swatches and an alpha slider for picking a background color
 * and its opacity. setup must run first to build the ColorAdapter, since setEntity and
 * updateSnapper act on it. The chosen color lives in selectedTextColor, which the adapter reads
 * when binding rows and writes on a tap, passing the choice and user slider moves to the
 * OnColorClickListener.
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
import com.belberix.texteditor.widget.entity.Command
import com.belberix.texteditor.widget.entity.TextCommand
import com.google.android.material.slider.Slider
import kotlin.math.floor

class BackgroundLayout(context: Context, container: ViewGroup) {

    val root: View

    private val colorList: RecyclerView
    private val btnSwitch: View
    private val alphaSlider: Slider
    private val snapHelper = LinearSnapHelper()
    private var adapter: ColorAdapter? = null
    internal var listener: OnColorClickListener? = null

    /**
     * Compared against Palette.Swatch.rgb. It stays 0 until a command or a tap sets it.
     */
    internal var selectedTextColor = 0


    init {
        root = LayoutInflater.from(context).inflate(R.layout.color_style_layout, container, false)
        colorList = root.findViewById(R.id.color_container)
        btnSwitch = root.findViewById(R.id.btn_switcher)
        alphaSlider = root.findViewById(R.id.stroke_slider)
    }

    fun setOnColorClickListener(listener: OnColorClickListener) {
        this.listener = listener
    }

    fun setup(colors: List<Palette.Swatch>) {
        adapter = ColorAdapter(colors)
        colorList.adapter = adapter

        // Only user drags are forwarded, so setValue in setEntity moves the thumb without
        // reporting back to the listener.
        alphaSlider.addOnChangeListener { _, value, fromUser -> if (fromUser) listener?.onColorAlphaChange(value) }
    }

    /**
     * If the selected row is not laid out it jumps there with scrollToPosition. Otherwise
     * LinearSnapHelper gives the x and y distance that would centre it, and the list scrolls
     * smoothly by that, skipping zero distances. Before setup the position is 0.
     */
    fun updateSnapper() {
        val position = adapter?.selectedPosition(selectedTextColor) ?: 0

        val layoutManager = colorList.layoutManager

        if (layoutManager != null) {
            val snapView: View? = layoutManager.findViewByPosition(position)

            if (snapView == null) {
                colorList.scrollToPosition(position)
            } else {
                val distanceToFinalSnap: IntArray? =
                    snapHelper.calculateDistanceToFinalSnap(layoutManager, snapView)

                if (distanceToFinalSnap != null && (distanceToFinalSnap[0] != 0 || distanceToFinalSnap[1] != 0)) {
                    colorList.smoothScrollBy(
                        distanceToFinalSnap[0],
                        distanceToFinalSnap[1]
                    )
                }
            }
        }
    }

    /**
     * A null command changes nothing but still recentres, and a non-TextCommand only refreshes the
     * rows. floor drops the fraction, so an alpha of 127.6 puts the slider at 127.
     */
    fun setEntity(command: Command?) {
        if (command != null) {
            if (command is TextCommand) {
                alphaSlider.setValue(floor(command.textBackgroundAlpha))
                selectedTextColor = command.flex.backgroundColor
            }
            adapter?.notifyDataSetChanged()
        }

        updateSnapper()

    }

    interface OnColorClickListener {
        fun onColorClick(color: Int)
        fun onColorAlphaChange(value: Float)
    }

    inner class ColorAdapter(private val colors: List<Palette.Swatch>) :
        RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_color, parent, false))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val swatch = colors[position]
            holder.colorView.setBackgroundColor(
                swatch.rgb
            )

            if (selectedTextColor == swatch.rgb) {
                holder.indicator.visibility = View.VISIBLE
            } else {
                holder.indicator.visibility = View.INVISIBLE
            }
            // The color is stored before the listener hears of it, then every row is rebound so
            // the old swatch loses its indicator and the new one gains it.
            holder.view.setOnClickListener {
                selectedTextColor = swatch.rgb
                listener?.onColorClick(swatch.rgb)
                notifyDataSetChanged()

                updateSnapper()
            }

        }

        override fun getItemCount(): Int {
            return colors.size
        }

        /**
         * Returns the index of the first swatch with a matching rgb, so rgb values [A, B, B] and
         * color B give 1. With no match, indexOf(null) returns -1.
         */
        fun selectedPosition(color: Int): Int {
            return colors.indexOf(colors.firstOrNull { it.rgb == color })
        }
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        val colorView: View = view.findViewById(R.id.color_view)
        val indicator: View = view.findViewById<StyleIndicatorView>(R.id.selected_indicator)
    }
}
