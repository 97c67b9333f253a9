/*
 * Wraps the main_search_layout content, a search button and tabs, and forwards button clicks and
 * tab selections to a single OnSearchLayoutClickListener.
 */
package com.belberix.texteditor.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.belberix.texteditor.R
import com.google.android.material.tabs.TabLayout

class MainSearchLayout: FrameLayout {
    var onClickListener: OnSearchLayoutClickListener? = null

    constructor(context: Context): super(context) {
        // Each constructor inflates the same layout into this frame, so the button and tabs exist
        // before setupOnClickListener looks them up.
        inflate(context,R.layout.main_search_layout,this)
    }
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        inflate(context,R.layout.main_search_layout, this)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        inflate(context,R.layout.main_search_layout,this)
    }

    /**
     * Stores the listener; the search button and the tabs call it, a tab with its text as the tag.
     */
    fun setupOnClickListener(listener: OnSearchLayoutClickListener) {
        onClickListener = listener
        // The lambdas read onClickListener at event time, so reassigning the property later
        // redirects them. Calling this method again replaces the button handler but adds another
        // tab listener.
        findViewById<View>(R.id.btn_search).setOnClickListener { onClickListener?.onButtonSearchClick() }
        findViewById<TabLayout>(R.id.tabs).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // A tab with no text is passed as "null", since toString on a null CharSequence
                // returns that.
                onClickListener?.onTabSelected(tab.text.toString())
            }

            override fun onTabUnselected(tab: TabLayout.Tab) = Unit

            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })
    }
    interface OnSearchLayoutClickListener {
        fun onButtonSearchClick()
        fun onTabSelected(tag:String)
    }
}
