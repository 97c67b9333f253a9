/*
 * Shows the filter choices as a horizontal RecyclerView once the view exists, forwarding clicks to
 * the supplied listener.
 */
package com.belberix.texteditor.feature.editor

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belberix.texteditor.R

class FilterFragment(private val listener: OnToolClickListener) : Fragment(R.layout.fragment_filter) {

    /**
     * Assigned only in onViewCreated. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: FilterAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.styles_recycler).apply {
            this.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        }
        adapter = FilterAdapter(requireContext(), listener)
        requireView().findViewById<RecyclerView>(R.id.styles_recycler).adapter = adapter
    }
}
