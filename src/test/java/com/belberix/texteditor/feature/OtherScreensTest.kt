/*
 * Starts screens from the intents the app builds for them and checks that each stays open and, for
 * login, tutorial and search, that its title string appears among the texts of its content view.
 */
package com.belberix.texteditor.feature

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.belberix.texteditor.MainActivity
import com.belberix.texteditor.R
import com.belberix.texteditor.feature.save.SavedActivity
import com.belberix.texteditor.feature.search.SearchPosterActivity
import com.belberix.texteditor.intent.LoginIntent
import com.belberix.texteditor.intent.TutorialIntent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Login, tutorial and search open with their layouts from their intents; the saved screen opens. */
@RunWith(RobolectricTestRunner::class)
class OtherScreensTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Walks the view tree depth-first and collects the text of every leaf TextView; other leaves
     * add nothing.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOfNotNull((v as? TextView)?.text?.toString())

    /**
     * Builds whatever activity class the intent names, so it needs an explicit component; the
     * unchecked cast lets one helper take any screen.
     */
    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    @Test
    fun screensOpenFromTheirIntents() {
        val app = RuntimeEnvironment.getApplication()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.btn_search).performClick()
        val search = shadowOf(main).nextStartedActivity
        assertEquals(SearchPosterActivity::class.java.name, search.component?.className)

        // The search intent comes from the main screen's button, while login and tutorial use
        // their own intent classes.
        listOf(search to R.string.txt_search, LoginIntent(app) to R.string.txt_login, TutorialIntent(app) to R.string.txt_tutorial)
            .forEach { (intent, title) ->
                val a = start(intent)
                assertTrue(app.getString(title) in texts(a.findViewById(android.R.id.content)))
                // Not finishing after setup shows that the screen did not close itself on the
                // intent it was given.
                assertFalse(a.isFinishing)
            }
        assertFalse(start(Intent(app, SavedActivity::class.java)).isFinishing)
    }
}
