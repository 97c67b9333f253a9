/*
 * Drives a color strip and opacity slider that edit either a text command's text color or another
 * command's background color. setup must run first to create the ColorAdapter. setEntity loads the
 * command's values, and selectedTextColor is shared with the adapter, which marks the matching
 * swatch and updates the field on taps. Colors and user slider moves go out through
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

class ColorToolLayout(val context: Context, parent: ViewGroup) {

    val root: View

    private val colorList: RecyclerView
    private val btnSwitch: View
    private val alphaSlider: Slider


    private val snapHelper = LinearSnapHelper()
    private var adapter: ColorAdapter? = null
    internal var listener: OnColorClickListener? = null

    /**
     * Holds the color compared with each Palette.Swatch.rgb. It starts at 0 and is set by
     * setEntity or a swatch tap.
     */
    internal var selectedTextColor = 0


    interface OnColorClickListener {
        fun onColorClick(color: Int)
        fun onColorAlphaChange(value: Float)
        fun onRemoveLayerClick()
    }

    init {
        root = LayoutInflater.from(context).inflate(R.layout.color_style_layout, parent, false)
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

        // fromUser filters out the programmatic setValue calls made in setEntity, so loading a
        // command never fires onColorAlphaChange.
        alphaSlider.addOnChangeListener { _, value, fromUser -> if (fromUser) listener?.onColorAlphaChange(value) }
    }

    /**
     * An item view that is not laid out is reached with scrollToPosition. A visible one is moved
     * smoothly by the distance LinearSnapHelper computes to centre it, and no scroll happens when
     * both distances are zero. Without an adapter the position is 0.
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
     * TextCommand supplies textOpacity and textColor, while any other command supplies
     * getBackgroundOpacity and backgroundColor. floor drops the fraction, e.g. 63.9 becomes 63. A
     * null command only recentres.
     */
    fun setEntity(command: Command?) {
        if (command != null) {
            if (command is TextCommand) {
                alphaSlider.setValue(floor(command.textOpacity))
                selectedTextColor = command.flex.textColor
            } else {
                alphaSlider.setValue(floor(command.getBackgroundOpacity()))
                selectedTextColor = command.flex.backgroundColor
            }
            adapter?.notifyDataSetChanged()
        }

        updateSnapper()
    }


    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        val colorView = view.findViewById<View>(R.id.color_view)
        val indicator: View = view.findViewById<StyleIndicatorView>(R.id.selected_indicator)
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
            // The selection is written before the listener runs, then all rows are rebound so
            // exactly the matching swatches show the indicator, and the list recentres on the
            // first of them.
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
         * Searches for the first swatch whose rgb equals color and returns its index. If rgb
         * values are [A, B, B] and color is B, the result is 1; a missing color yields -1.
         */
        fun selectedPosition(color: Int): Int {
            return colors.indexOf(colors.firstOrNull { it.rgb == color })
        }
    }
}
