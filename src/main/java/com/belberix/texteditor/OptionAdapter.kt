package com.belberix.texteditor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView
import com.belberix.texteditor.widget.FlexFrame

/**
 * Lists the canvas presets, each cell a preview of its preset. Position 0 opens the gallery.
 */
class OptionAdapter(val listener: OnOptionClickListener) :
    RecyclerView.Adapter<OptionAdapter.ViewHolder>() {

    /**
     * Each preset builds a new Entity per call, so every bind scales a fresh copy.
     */
    private val options = listOf(
        Entity.Companion::getGallery,
        Entity.Companion::getInGramPost,
        Entity.Companion::getInGramStory,
        Entity.Companion::getCdCover,
        Entity.Companion::getFacebookCover,
        Entity.Companion::getBlogGraphic,
        Entity.Companion::getYoutubeThumbnail,
        Entity.Companion::getBookCover
    )
    private var expectedWidth: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_option, parent, false)
        // Each cell is half the list's width inside its paddings, and the preview fills the cell
        // inside the cell's own paddings.
        expectedWidth = ((parent.measuredWidth - parent.paddingLeft - parent.paddingRight) * .5f).toInt() -
            view.paddingLeft - view.paddingRight
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return options.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val entity = options[position]()
        val aspectRatio = entity.width / entity.height.toFloat()
        val width = expectedWidth
        val height = (expectedWidth / aspectRatio).toInt()
        holder.flexFrame.updateLayoutParams<ViewGroup.LayoutParams> {
            this.width = width
            this.height = height
        }
        entity.applyAspect(width / entity.width.toFloat(), height / entity.height.toFloat())
        holder.flexFrame.setLayerColor(entity.backgroundColor)
        holder.flexFrame.setup(entity)
        holder.view.setOnClickListener(OptionItemClickListener(aspectRatio, entity, this, position))
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        // Disabled, so the preview consumes no touches and the cell's click goes through.
        val flexFrame: FlexFrame = view.findViewById<FlexFrame>(R.id.option_frame).apply { isEnabled = false }
    }

    interface OnOptionClickListener {
        fun onOptionItemClick(entity: Entity)
        fun openGallery()
    }
}
