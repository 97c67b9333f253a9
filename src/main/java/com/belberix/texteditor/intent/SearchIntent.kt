/*
 * Opens SearchPosterActivity; nothing is added, so the target receives no extras.
 */
package com.belberix.texteditor.intent

import android.content.Context
import android.content.Intent
import com.belberix.texteditor.feature.search.SearchPosterActivity

class SearchIntent(context: Context) : Intent(context, SearchPosterActivity::class.java)
