/*
 * Sets up the blur screen. After the filter container's first layout, the editor model adds and
 * selects the blur filter, and then the GL frame renders the activity's bitmap.
 */
package com.belberix.texteditor.feature.blur

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.belberix.texteditor.R
import com.belberix.texteditor.editor.FilterActivity
import com.belberix.texteditor.editor.utils.Filters
import com.belberix.texteditor.widget.GlFilterFrame

class FocusBlurFilterActivity : FilterActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<FrameLayout>(R.id.filter_container).addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // Removing the listener at once means later layout passes do not add the blur
                // filter again or re-render from the bitmap.
                view.removeOnLayoutChangeListener(this)
                editor.apply {
                    addFilter(Filters.BLUR)
                    useFilter(Filters.BLUR)
                }
                findViewById<GlFilterFrame>(R.id.editor_filter).requestRender(bitmap)
            }
        })
    }
}
