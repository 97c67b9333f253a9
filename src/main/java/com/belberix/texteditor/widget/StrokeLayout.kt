/*
 * Builds the stroke-style panel from layout_stroke_style: a width slider and a list of palette
 * swatches, with the user's edits reported through OnStrokeLayoutListener. selectedColor is shared
 * with the inner ColorAdapter, which reads it to place the indicator and writes it on a tap. setup
 * must run before setEntity for the list to be filled and highlighted. Without an adapter, the
 * snap target falls back to position 0.
 */
package com.belberix.texteditor.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.belberix.texteditor.R
import com.belberix.texteditor.widget.entity.Command
import com.google.android.material.slider.Slider
import kotlin.math.floor

class StrokeLayout(
    context: Context,
    container: ViewGroup
) {

    var root: View
    private lateinit var colorContainer: RecyclerView
    private lateinit var strokeSlider: Slider
    /**
     * Here it only computes how far the selected item is from its snap position.
     */
    private val snapHelper = LinearSnapHelper()

    var adapter: ColorAdapter? = null
    private var selectedColor: Int = 0
    val context: Context

    private var listener: OnStrokeLayoutListener? = null

    init {
        this.context = context

        root = LayoutInflater.from(this.context).inflate(R.layout.layout_stroke_style, container, false)

        colorContainer = root.findViewById(R.id.color_container)
        strokeSlider = root.findViewById(R.id.stroke_slider)

        // Only the user's changes are forwarded; values set in setEntity only show the entity.
        strokeSlider.addOnChangeListener { _, value, fromUser ->
            if (fromUser) listener?.onStrokeWidthChange(value)
        }
    }

    fun setup(colors: List<Palette.Swatch>) {
        adapter = ColorAdapter(colors)
        colorContainer.adapter = adapter
    }

    // Scrolls the color list so the selected color is snapped into place.
    private fun updateSnapper() {
        val layoutManager = colorContainer.layoutManager ?: return
        // selectedPosition gives -1 when no swatch has the color.
        val pos = adapter?.selectedPosition(selectedColor) ?: 0
        val snapView = layoutManager.findViewByPosition(pos)
        // A null view means the item is not laid out, so the list jumps to it; otherwise it
        // scrolls smoothly, and only by a non-zero offset, e.g. [24, 0] moves 24 px along x.
        if (snapView == null) {
            colorContainer.scrollToPosition(pos)
        } else {
            val snapDistance = snapHelper.calculateDistanceToFinalSnap(layoutManager, snapView)
            if (snapDistance != null && (snapDistance[0] != 0 || snapDistance[1] != 0)) {
                colorContainer.smoothScrollBy(snapDistance[0], snapDistance[1])
            }
        }
    }

    fun setEntity(command: Command?) {
        if (null != command) {
            // floor shows a width of 3.6 as 3.0; a null command leaves every control unchanged.
            strokeSlider.value = floor(command.flex.strokeWidth)
            selectedColor = command.flex.strokeColor
            // Rebinds every row so the indicator moves before the list scrolls to it.
            adapter?.notifyDataSetChanged()
            updateSnapper()
        }
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val colorView: View = view.findViewById(R.id.color_view)
        /**
         * It is typed as View, yet visibility changes still reach
         * StyleIndicatorView.setVisibility, so every bind restarts its animation.
         */
        val indicator: View = view.findViewById<StyleIndicatorView>(R.id.selected_indicator)
    }

    inner class ColorAdapter(private val colors: List<Palette.Swatch>) :
        RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_color, parent, false))
        }

        @SuppressLint("NotifyDataSetChanged")
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val swatch = colors.get(position)

            holder.colorView.setBackgroundColor(swatch.rgb)
            if (selectedColor == swatch.rgb) {
                holder.indicator.visibility = View.VISIBLE
            } else {
                holder.indicator.visibility = View.INVISIBLE
            }

            // A tap rebinds all rows but does not call updateSnapper, so the list is not
            // re-snapped.
            holder.view.setOnClickListener {
                selectedColor = swatch.rgb
                listener?.onStrokeColorClick(selectedColor)
                notifyDataSetChanged()
            }
        }

        override fun getItemCount(): Int {
            return colors.size
        }

        /**
         * The first match wins among duplicates, e.g. swatches [red, blue, red] searched for red
         * give 0.
         */
        fun selectedPosition(color: Int): Int {
            return colors.indexOf(colors.firstOrNull { it.rgb == color })
        }
    }

    fun setOnStrokeLayoutListener(listener: OnStrokeLayoutListener) {
        this.listener = listener
    }

    interface OnStrokeLayoutListener {
        fun onStrokeWidthChange(value: Float)
        fun onStrokeColorClick(color: Int)
    }
}
