/*
 * Builds the text-style panel from layout_text_style, with sliders for text width and font size,
 * and forwards only the user's moves to OnTextStyleLayoutListener. setEntity stores the command
 * and copies its values into the sliders. The inner ColorAdapter reads that stored command to mark
 * the swatch matching its stroke color. It offers no tap handling, so its highlight changes only
 * when it is rebound.
 */
package com.belberix.texteditor.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.RecyclerView
import com.belberix.texteditor.R
import com.belberix.texteditor.utils.AndroidUtils
import com.belberix.texteditor.widget.entity.Command
import com.google.android.material.slider.Slider
import kotlin.math.floor

class TextStyleLayout(
    context: Context,
    container: ViewGroup
) {
    var root: View
    private lateinit var widthSlider: Slider
    private lateinit var fontSlider: Slider

    private var listener: OnTextStyleLayoutListener? = null

    val context: Context

    /**
     * ColorAdapter reads this on every bind; null marks no swatch.
     */
    var selectedCommand: Command? = null
    var adapter: ColorAdapter? = null

    init {
        this.context = context

        root = LayoutInflater.from(this.context).inflate(R.layout.layout_text_style, container, false)

        widthSlider = root.findViewById(R.id.width_slider)
        fontSlider = root.findViewById(R.id.font_slider)

        // Only the user's changes are forwarded; values set in setEntity only show the entity.
        widthSlider.addOnChangeListener { _, value, fromUser ->
            if (fromUser) listener?.onTextWidthChange(value)
        }

        fontSlider.addOnChangeListener { _, value, fromUser ->
            if (fromUser) listener?.onFontSizeChange(value)
        }
    }

    fun setEntity(command: Command?) {
        // It is stored even when null, which clears the adapter's highlight on its next bind; the
        // sliders keep their previous values in that case.
        selectedCommand = command
        if (null != command) {
            widthSlider.value = command.flex.width.toFloat()
            // The font size is converted with AndroidUtils.fromSp and floored, e.g. 12.7 becomes
            // 12.0.
            fontSlider.value = floor(AndroidUtils.fromSp(command.flex.fontSize))
        }
    }

    inner class ColorAdapter(private val colors: List<Palette.Swatch>) :
        RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_color, parent, false))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val swatch = colors.get(position)

            holder.colorView.setBackgroundColor(swatch.rgb)
            // With no selected command the comparison is false, so no swatch is marked.
            if (selectedCommand?.flex?.strokeColor == swatch.rgb) {
                holder.indicator.visibility = View.VISIBLE
            } else {
                holder.indicator.visibility = View.INVISIBLE
            }
        }

        override fun getItemCount(): Int {
            return colors.size
        }
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val colorView: View = view.findViewById(R.id.color_view)
        /**
         * Every bind sets this to INVISIBLE or VISIBLE, which restarts StyleIndicatorView's
         * animation.
         */
        val indicator: View = view.findViewById<StyleIndicatorView>(R.id.selected_indicator)
    }

    fun setOnTextStyleListener(listener: OnTextStyleLayoutListener) {
        this.listener = listener
    }

    interface OnTextStyleLayoutListener {
        fun onTextWidthChange(value: Float)
        fun onFontSizeChange(value: Float)
    }
}
