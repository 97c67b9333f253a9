/*
 * Opens YourQuoteActivity as an explicit intent with no extras.
 */
package com.belberix.texteditor.intent

import android.content.Context
import android.content.Intent
import com.belberix.texteditor.feature.post.YourQuoteActivity

class YourQuoteIntent(context: Context): Intent(context, YourQuoteActivity::class.java)
