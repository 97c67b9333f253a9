/*
 * Hosts a horizontal tool strip: once the view exists, it gives the RecyclerView in fragment_tools
 * a horizontal LinearLayoutManager and a ToolsAdapter built from the listener passed to the
 * constructor.
 */
package com.belberix.texteditor.feature.editor

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belberix.texteditor.R

class ToolsFragment(val listener : OnToolClickListener) : Fragment(R.layout.fragment_tools) {

    /**
     * Assigned only in onViewCreated, so reading it before the view is created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter : ToolsAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.styles_recycler).layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)

        adapter = ToolsAdapter(listener)
        requireView().findViewById<RecyclerView>(R.id.styles_recycler).adapter = adapter
    }
}
