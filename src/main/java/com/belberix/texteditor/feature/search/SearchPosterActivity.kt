/*
 * Shows the search_poster_activity layout as this screen's content and adds no other behaviour.
 */
package com.belberix.texteditor.feature.search

import android.os.Bundle
import com.belberix.texteditor.R
import com.belberix.texteditor.SuntoActivity

class SearchPosterActivity : SuntoActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search_poster_activity)
    }
}
