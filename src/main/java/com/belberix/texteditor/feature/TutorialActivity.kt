/*
 * Shows the tutorial_activity layout on the shared base activity, with no logic of its own.
 */
package com.belberix.texteditor.feature

import android.os.Bundle
import com.belberix.texteditor.R
import com.belberix.texteditor.SuntoActivity

class TutorialActivity : SuntoActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tutorial_activity)
    }
}
