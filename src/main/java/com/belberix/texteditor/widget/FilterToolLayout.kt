/*
 * Builds a row of filter preview cells from an ordered filter-to-model map and renders the same
 * bitmap into every cell through Glide with a matching transformation. One cell is highlighted at
 * a time. `selected` holds the highlighted frame, and `normalFilter` holds the first cell's frame,
 * which takes the highlight back whenever a new bitmap arrives. setup must run before setBitmap,
 * because setBitmap walks the container's children and reads the filter tag each preview got in
 * setup. Taps move the highlight and report the cell's filter to the listener.
 */
package com.belberix.texteditor.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.belberix.texteditor.R
import com.belberix.texteditor.editor.Model
import com.belberix.texteditor.editor.utils.Filters
import jp.wasabeef.glide.transformations.BlurTransformation
import jp.wasabeef.glide.transformations.GrayscaleTransformation
import jp.wasabeef.glide.transformations.gpu.ContrastFilterTransformation
import jp.wasabeef.glide.transformations.gpu.SepiaFilterTransformation
import jp.wasabeef.glide.transformations.gpu.VignetteFilterTransformation

class FilterToolLayout(val context: Context, parent: ViewGroup) {
    val container: ViewGroup
    /**
     * The frame of the first cell inflated while nothing was selected. setBitmap restores the
     * highlight to it.
     */
    private var normalFilter: View? = null
    val root: View
    private lateinit var filters:HashMap<Filters, Model>
    internal var listener:OnPreviewClickListener? = null
    internal var selected:View? = null

    init {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.layout_filter_style, parent, false)
        container = view.findViewById(com.belberix.textstyles.R.id.container)
        root = view
    }

    fun setOnPreviewClickListener(listener: OnPreviewClickListener){
        this.listener = listener
    }

    /**
     * The map is a LinkedHashMap, so insertion order fixes the cell order and makes the first
     * entry the default-highlighted cell.
     */
    fun setup(filters: LinkedHashMap<Filters, Model>){
        this.filters = filters
        val inflater = LayoutInflater.from(context)
        this.filters.forEach { (filter, model) ->
            val view = inflater.inflate(R.layout.view_filter, container, false)
            // Only the first pass sees selected as null, because updateSelectedBackground sets it.
            // A second setup call therefore keeps the earlier normalFilter and adds a fresh set of
            // cells after the existing ones.
            if(selected == null) {
                normalFilter = view.findViewById(R.id.filter_frame)
                updateSelectedBackground(view.findViewById(R.id.filter_frame))
            }
            // The lambda captures this cell's filter, so each tap reports the filter the cell was
            // built for. The listener is read at tap time, so one set after setup still receives
            // taps.
            view.setOnClickListener {
                // This clears the old highlight before the tapped frame takes it.
                selected?.setBackgroundColor(Color.TRANSPARENT)
                updateSelectedBackground(view.findViewById(R.id.filter_frame))
                listener?.onPreviewClick(filter)
            }
            view.findViewById<TextView>(R.id.filter_description).text = filter.getName()
            // useFilter casts this tag back to Filters to choose the transformation. Any child
            // without such a tag would make that cast throw.
            view.findViewById<ImageView>(R.id.filter_preview).tag = filter
            container.addView(view)
        }
    }

    /**
     * Only paints the new frame. Callers clear the old highlight first, otherwise two frames stay
     * coloured.
     */
    internal fun updateSelectedBackground(view: View){
        selected = view
        selected?.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccentDark))
    }

    fun setBitmap(bitmap: Bitmap) {
        // A new bitmap starts with the normal filter, so the highlight moves back to its cell.
        selected?.setBackgroundColor(Color.TRANSPARENT)
        normalFilter?.let { updateSelectedBackground(it) }
        // Every preview gets the same source bitmap. Each Glide request targets one ImageView, so
        // the cells load independently.
        for(index in 0 until container.childCount){
            useFilter(container.getChildAt(index).findViewById<ImageView>(com.belberix.textstyles.R.id.filter_preview), bitmap)
        }
    }

    /**
     * Chooses a Glide transformation from the cell's tag. BlurTransformation takes radius 15 and
     * sampling 13. Filters values without their own branch fall to else and show the bitmap
     * untransformed.
     */
    private fun useFilter(target: ImageView, bitmap: Bitmap){
        when(target.tag as Filters){
            Filters.BLUR -> {
                Glide.with(context)
                        .asBitmap()
                        .load(bitmap)
                        .apply(RequestOptions.bitmapTransform(BlurTransformation(15, 13)))
                        .into(target)
            }
            Filters.GRAY_SCALE -> {
                Glide.with(context)
                        .asBitmap()
                        .load(bitmap)
                        .apply(RequestOptions.bitmapTransform(GrayscaleTransformation()))
                        .into(target)
            }
            Filters.CONTRAST -> {
                Glide.with(context)
                        .asBitmap()
                        .load(bitmap)
                        .apply(RequestOptions.bitmapTransform(ContrastFilterTransformation()))
                        .into(target)
            }
            Filters.VIGNETTE -> {
                Glide.with(context)
                        .asBitmap()
                        .load(bitmap)
                        .apply(RequestOptions.bitmapTransform(VignetteFilterTransformation()))
                        .into(target)
            }
            Filters.SEPIA -> {
                Glide.with(context)
                        .asBitmap()
                        .load(bitmap)
                        .apply(RequestOptions.bitmapTransform(SepiaFilterTransformation()))
                        .into(target)
            }
            else -> {
                Glide.with(context).asBitmap()
                        .load(bitmap)
                        .into(target)
            }
        }
    }

    /**
     * Implemented by the host to apply the tapped filter; it is called from the click listener set
     * up in setup.
     */
    interface OnPreviewClickListener {
        fun onPreviewClick(filter: Filters)
    }
}
