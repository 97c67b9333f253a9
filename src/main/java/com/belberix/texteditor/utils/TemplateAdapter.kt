/*
 * Shows template images in a list whose cell heights follow each image's aspect ratio, loading
 * every image through Glide from a storage link. update replaces both the full list and the shown
 * list, while filterBy rebuilds the shown list from the full list only, so filtering before any
 * update shows nothing. A click passes the Flex bound to that cell to the listener.
 */
package com.belberix.texteditor.utils

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.belberix.texteditor.R
import com.belberix.texteditor.entity.Flex
import org.koin.core.KoinComponent
import java.util.Locale

class TemplateAdapter(val listener: OnTemplateClickListener) :
    RecyclerView.Adapter<TemplateAdapter.ViewHolder>(), KoinComponent {

    /**
     * Items currently shown; getItemCount and onBindViewHolder read only this list.
     */
    private val flexes: MutableList<Flex> = mutableListOf()
    /**
     * Unfiltered copy from the last update, kept so each filter starts from every item.
     */
    private val allFlexes: MutableList<Flex> = mutableListOf()
    private var expectedWidth: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Each cell is half the parent's measured width, e.g. a parent of 1080 px gives 540.
        expectedWidth = (parent.measuredWidth * .5f).toInt()
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_template, parent, false))
    }

    override fun getItemCount(): Int {
        return flexes.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val flex = flexes[position]
        // Height follows width / height, e.g. an 800x600 image gives 1.333, so a 540 px cell
        // becomes 405 px tall.
        val aspectRatio = flex.width / flex.height.toFloat()
        holder.view.updateLayoutParams<ViewGroup.LayoutParams> {
            height = (expectedWidth / aspectRatio).toInt()
        }
        // Clearing the holder's earlier request stops it from filling this cell later, and shows
        // the placeholder again.
        Glide.with(holder.view).clear(holder.target)
        // thumbnail(0.4f) first shows a copy at 40% size; the target is kept so the next bind of
        // this holder can clear it.
        holder.target = Glide.with(holder.view).asBitmap().thumbnail(0.4f)
            .load(StorageUtils.getFirebaseUrl(flex.url))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(object : CustomTarget<Bitmap>() {

                // Shows the placeholder again when the request is cleared, such as when this
                // holder is reused, and lets go of the released bitmap.
                override fun onLoadCleared(placeholder: Drawable?) {
                    holder.placeHolder.visibility = View.VISIBLE
                    holder.flexFrame.setImageDrawable(placeholder)
                }

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    holder.placeHolder.visibility = View.GONE
                    holder.flexFrame.setImageBitmap(resource)
                }
            })
        holder.view.setOnClickListener {
            // The lambda captures this bind's flex, so rebinding replaces the listener with the
            // new item.
            listener.onItemClick(flex)
        }
    }

    fun update(data: List<Flex>) {
        allFlexes.clear()
        allFlexes.addAll(data)
        flexes.clear()
        flexes.addAll(data)
        notifyDataSetChanged()
    }

    fun filterBy(tag: String) {
        val data = mutableListOf<Flex>()
        allFlexes.forEach {
            // "all" in any case keeps every item; otherwise tags must contain the tag in
            // lowercase, so "Love" matches "love".
            if (tag.equals("all", ignoreCase = true) || it.tags.contains(tag.lowercase(Locale.getDefault()))) {
                data.add(it)
            }
        }
        flexes.clear()
        flexes.addAll(data)
        notifyDataSetChanged()
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val flexFrame: ImageView = view.findViewById(R.id.flex_frame)
        val placeHolder: View = view.findViewById(R.id.place_holder)
        /**
         * Request for the item bound last, or null before the first bind.
         */
        var target: CustomTarget<Bitmap>? = null
    }

    interface OnTemplateClickListener {
        fun onItemClick(flex: Flex)
    }
}
