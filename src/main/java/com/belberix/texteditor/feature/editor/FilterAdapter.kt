/*
 * Adapter for a horizontal list of six filter choices. Each row shows the adapter's bitmap as a
 * preview, with a title chosen by position. A tap reports that position's filter to the listener.
 * Positions 0 to 5 are mapped in both the filters array and getTitle, so adding or reordering a
 * filter means changing both in step.
 */
package com.belberix.texteditor.feature.editor

import android.content.Context
import android.graphics.Bitmap
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import com.belberix.texteditor.R
import com.belberix.texteditor.editor.Model
import com.belberix.texteditor.editor.utils.Filters
import kotlin.LazyThreadSafetyMode
import org.koin.core.KoinComponent

class FilterAdapter(context: Context,
                    private val listener: OnToolClickListener):
    RecyclerView.Adapter<FilterAdapter.Holder>(),
    KoinComponent {

    private var bitmap: Bitmap? = null

    /**
     * The model is resolved from Koin's root scope on first use. LazyThreadSafetyMode.NONE does no
     * locking, so that first access must not race across threads.
     */
    private val editor: Model by lazy(LazyThreadSafetyMode.NONE) {
        getKoin()._scopeRegistry.rootScope.get<Model>(Model::class, null, null)
    }

    /**
     * Keys are adapter positions, and the size of this array is the item count.
     */
    private val filters = SparseArray<Filters>()

    init {
        filters.put(0, Filters.NORMAL)
        filters.put(1, Filters.CONTRAST)
        filters.put(2, Filters.SEPIA)
        filters.put(3, Filters.BLUR)
        filters.put(4, Filters.GRAY_SCALE)
        filters.put(5, Filters.VIGNETTE)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(
            LayoutInflater
                .from(parent.context)
                .inflate(R.layout.view_filter, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return filters.size()
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.preview.setImageBitmap(bitmap)
        holder.description.text = holder.description.context.getString(getTitle(position))
        holder.itemView.setOnClickListener {
            // The filter is looked up when the click happens, using the position captured at bind
            // time.
            listener.onFilterClick(filters.get(position))
        }
    }

    @StringRes
    private fun getTitle(position: Int): Int {
        return when (position) {
            0 -> R.string.txt_filter_normal
            1 -> R.string.txt_filter_contrast
            2 -> R.string.txt_filter_sepia
            3 -> R.string.text_blur
            4 -> R.string.text_gray_scale
            5 -> R.string.txt_filter_vignette
            else -> R.string.txt_filter_normal
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * These view IDs come from the textstyles module's R class, not this module's.
         */
        val preview: ImageView = view.findViewById(com.belberix.textstyles.R.id.filter_preview)
        val description: TextView = view.findViewById(com.belberix.textstyles.R.id.filter_description)
    }

}
