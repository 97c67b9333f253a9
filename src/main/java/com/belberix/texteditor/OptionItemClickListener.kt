/*
 * Routes a click on an option item: position 0 opens the gallery through the adapter's listener,
 * any other position passes the entity to onOptionItemClick.
 */
package com.belberix.texteditor

import android.view.View

internal class OptionItemClickListener(
        private val aspectRatio: Float,
        private val entity: Entity,
        private val adapter: OptionAdapter,
        private val position: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {

        if (position == 0) {
            adapter.listener.openGallery()
        } else {
            adapter.listener.onOptionItemClick(entity)
        }

    }

}
