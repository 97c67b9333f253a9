package com.belberix.texteditor.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.belberix.texteditor.R

/**
 * Every constructor inflates main_search_layout into this FrameLayout, so its views become direct
 * children.
 */
class MainSearchLayout: FrameLayout {
    var onClickListener: OnSearchLayoutClickListener? = null

    constructor(context: Context): super(context) {
        inflate(context,R.layout.main_search_layout,this)
    }
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        inflate(context,R.layout.main_search_layout, this)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        inflate(context,R.layout.main_search_layout,this)
    }

    /**
     * This only stores the listener; nothing in this class calls it.
     */
    fun setupOnClickListener(listener: OnSearchLayoutClickListener) {
        onClickListener = listener
    }
    interface OnSearchLayoutClickListener {
        fun onButtonSearchClick()
        fun onTabSelected(tag:String)
    }
}
