/*
 * Shows the style choices as a horizontal RecyclerView. It gives the base class no bitmap and the
 * fragment_style layout.
 */
package com.belberix.texteditor.feature.editor

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belberix.texteditor.R

class StyleFragment : BaseToolsFragment(null, R.layout.fragment_style) {
    /**
     * The new bitmap is ignored, and the bitmap property is left unchanged.
     */
    override fun updateBitmap(bitmap: Bitmap?) {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.styles_recycler).apply {
            this.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        }
        // A new StyleAdapter is created each time the view is created.
        requireView().findViewById<RecyclerView>(R.id.styles_recycler).adapter = StyleAdapter()
    }
}
