/*
 * Shows bitmap previews sized to each bitmap's aspect ratio and keeps a multi-select state.
 * Selection lives both in each GalleryItem's selected flag and as a 0.9 view scale, which the
 * click handlers read to choose between select and deselect. Long clicks toggle selection at any
 * time. While anything is selected, plain clicks toggle too; otherwise they report onPreviewClick.
 */
package com.belberix.texteditor.feature.gallery

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.belberix.texteditor.R
import java.io.File

class GalleryAdapter : RecyclerView.Adapter<GalleryAdapter.ViewHolder>() {

    private val files = ArrayList<GalleryItem>()
    /**
     * Preview width in pixels, set to half the parent's measured width when a holder is created;
     * it is 0 if the parent has not been measured yet.
     */
    private var expectedWidth: Int = 0
    private var listener: OnPreviewClickListener? = null
    /**
     * True while at least one item is selected; recomputed from the flags after each deselect or
     * removal.
     */
    private var isSelectedMode: Boolean = false

    fun setOnPreviewClickListener(listener: OnPreviewClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        expectedWidth = (0.5f * parent.measuredWidth).toInt()
        return ViewHolder(LayoutInflater.from(parent.context).inflate(
            R.layout.galary_view,
            parent, false
        ))
    }

    fun setFiles(files: List<GalleryItem>) {
        this.files.clear()
        this.files.addAll(files)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = files.size

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val bitmap = files[position].bitmap
        // For a 400x200 bitmap the ratio is 2, so with expectedWidth 300 the preview height
        // becomes 150.
        val ratio = bitmap.width.toFloat() / bitmap.height.toFloat()

        viewHolder.preview.layoutParams =
            viewHolder.preview.layoutParams.apply { height = (expectedWidth / ratio).toInt() }
        viewHolder.preview.setImageBitmap(bitmap)
        // The scale is set on every bind because recycled views keep the scale of the item they
        // showed before.
        if (files[position].selected) setSelected(viewHolder.root) else setUnselected(viewHolder.root)

        // A scaled-down item view counts as selected
        with(viewHolder.root) {
            setOnClickListener {
                if (isSelectedMode) {
                    // A scale of 0.9 marks the view as already selected, so this tap deselects it.
                    if (scaleY == 0.9f || scaleX == 0.9f) {
                        setUnselected(this)
                        files[position].selected = false
                        // Selection mode ends only when no item is left selected.
                        isSelectedMode = files.any { it.selected }
                    } else {
                        setSelected(this)
                        files[position].selected = true
                        isSelectedMode = true
                    }
                    listener?.onSelectedChange(isSelectedMode)

                } else listener?.onPreviewClick(position)
            }

            // A long click toggles selection whether or not selection mode is active, which is how
            // the mode is entered.
            setOnLongClickListener {
                if (scaleX == 0.9f || scaleY == 0.9f) {
                    setUnselected(this)
                    files[position].selected = false
                    isSelectedMode = files.any { it.selected }
                } else {
                    setSelected(this)
                    files[position].selected = true
                    isSelectedMode = true
                }
                listener?.onSelectedChange(isSelectedMode)
                return@setOnLongClickListener true
            }
        }
    }

    fun getSelected() = files.filter { it.selected }

    inner class ViewHolder(val root: View) : RecyclerView.ViewHolder(root) {

        val preview: ImageView = root.findViewById(R.id.img_preview)
    }

    private fun setSelected(view: View) {
        view.scaleY = 0.9f
        view.scaleX = 0.9f
    }

    private fun setUnselected(view: View) {
        view.scaleY = 1.0f
        view.scaleX = 1.0f
    }

    fun getItem(position: Int): Bitmap = files[position].bitmap

    fun getFileItem(position: Int): File = files[position].file

    interface OnPreviewClickListener {
        fun onPreviewClick(position: Int)
        fun onSelectedChange(isSelecting: Boolean)
    }

    /**
     * Drops each given item by equality, then recomputes selection mode and redraws the whole
     * list.
     */
    fun notifyRemoved(items: List<GalleryItem>) {
        items.forEach {
            files.remove(it)
        }
        isSelectedMode = files.any { it.selected }
        notifyDataSetChanged()
    }

    data class GalleryItem(val bitmap: Bitmap, val file: File, var selected: Boolean = false)
}
