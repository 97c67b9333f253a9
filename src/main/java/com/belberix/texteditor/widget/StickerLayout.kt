/*
 * Inflates the stickers layout without attaching it to the container; callers take the view from
 * getRoot() and add it themselves.
 */
package com.belberix.texteditor.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belberix.texteditor.R

class StickerLayout(context: Context, container: ViewGroup) {

    private var root: View

    init {
        root = LayoutInflater.from(context).inflate(R.layout.stickers_layout, container, false)
    }

    fun getRoot() = root
}
