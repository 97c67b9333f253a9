/*
 * Explicit intent that opens TutorialActivity and carries no extras.
 */
package com.belberix.texteditor.intent

import android.content.Context
import android.content.Intent
import com.belberix.texteditor.feature.TutorialActivity

class TutorialIntent(context: Context) : Intent(context, TutorialActivity::class.java)
