/*
 * Tests the quote-of-the-day screen and PreferenceImpl.getTodayQuote. The screen test finds
 * today's entry in the random_quotes array, split at @ into quote and author, and compares it with
 * the shown text. It checks the card colour against the main frame and the 40 swatches Palette
 * draws from the color_code drawable. It then checks the chooser share of a JPEG of the card. The
 * preference test keeps one index per day by writing the stored date and index into
 * sunto_preferences directly.
 */
package com.belberix.texteditor.feature.post

import com.belberix.texteditor.resetFileProvider
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.core.graphics.ColorUtils
import androidx.palette.graphics.Palette
import androidx.palette.graphics.Target
import com.belberix.texteditor.R
import com.belberix.texteditor.intent.YourQuoteIntent
import com.belberix.texteditor.utils.PreferenceImpl
import org.junit.After
import org.junit.Before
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Quote of the day: the card, its colour, its share, and the one-index-a-day rule under it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class YourQuoteActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        stopKoin()
    }

    @Before
    @After
    fun freshFileProvider() = resetFileProvider()

    @Test
    fun todaysQuoteOnAChartColourIsSharedAsJpeg() {
        val a = Robolectric.buildActivity(YourQuoteActivity::class.java, YourQuoteIntent(app)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val quotes = app.resources.getStringArray(R.array.random_quotes)
        // Each entry reads quote@author, and destructuring takes the first two parts of the split.
        val (quote, author) = quotes[PreferenceImpl(app).getTodayQuote(quotes.size)].split("@")
        assertEquals(quote, a.findViewById<TextView>(R.id.your_quote).text.toString())
        assertEquals(author, a.findViewById<TextView>(R.id.author).text.toString())

        val card = a.findViewById<View>(R.id.quote_frame)
        val colour = (card.background as ColorDrawable).color
        assertEquals(colour, (a.findViewById<View>(R.id.main_frame).background as ColorDrawable).color)
        // Palette uses the LIGHT_MUTED target and at most 40 colours; the swatches' RGB values
        // form the chart.
        val chart = Palette.Builder(BitmapFactory.decodeResource(app.resources, R.drawable.color_code))
            .addTarget(Target.LIGHT_MUTED).maximumColorCount(40).generate().swatches.map { it.rgb }
        assertTrue(colour in chart)
        // Every chart colour keeps the card's text readable and is far from the others
        val text = a.findViewById<TextView>(R.id.your_quote).currentTextColor
        // Every swatch must give a contrast ratio of at least 4.5 against the quote's text colour.
        assertTrue(chart.all { ColorUtils.calculateContrast(text, it) >= 4.5 })
        val lab = chart.map { DoubleArray(3).also { lab -> ColorUtils.colorToLAB(it, lab) } }
        // Each LAB colour is compared with every other by Euclidean distance. Identity (===) skips
        // the colour itself, so any two distinct swatches must be more than 20 apart.
        assertTrue(lab.all { c -> lab.all { it === c || ColorUtils.distanceEuclidean(c, it) > 20 } })
        assertEquals(40, chart.size)

        a.findViewById<View>(R.id.txt_share).performClick()
        // The chooser is started for a result with SHARE_REQUEST and wraps an image/jpeg send.
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(YourQuoteActivity.SHARE_REQUEST, started.requestCode)
        assertEquals(Intent.ACTION_CHOOSER, started.intent.action)
        val send = started.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/jpeg", send.type)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.belberix.textstyles.provider", uri.authority)
        // The JPEG is first written as share_cache.jpeg in the cache dir. Decoded through the URI,
        // it has the card's pixel size.
        assertTrue(File(app.cacheDir, "share_cache.jpeg").length() > 0)
        val shared = app.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }
        assertEquals(card.width to card.height, shared.width to shared.height)

        a.findViewById<View>(R.id.txt_back).performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun todayQuoteKeepsOneIndexADayInsideTheList() {
        val pref = PreferenceImpl(app)
        // The first call picks an index inside the list, and a second call on the same day returns
        // the same one.
        val first = pref.getTodayQuote(1000)
        assertTrue(first in 0 until 1000)
        assertEquals(first, pref.getTodayQuote(1000))
        // A kept index past a shorter list is not used.
        assertEquals(0, pref.getTodayQuote(1))

        // Another day's date kept: a new pick, kept for the rest of today.
        val prefs = app.getSharedPreferences("sunto_preferences", Context.MODE_PRIVATE)
        val picks = (1..20).map {
            // commit writes synchronously, so the next getTodayQuote reads the past date and index
            // 7.
            prefs.edit().putString("quote_date", "20000101").putInt("quote_index", 7).commit()
            pref.getTodayQuote(1000)
        }
        assertTrue(picks.all { it in 0 until 1000 })
        // Twenty picks are not all 7, so a stale date leads to a new pick instead of reusing the
        // stored index; the last pick is then kept for today.
        assertFalse(picks.all { it == 7 })
        assertEquals(picks.last(), pref.getTodayQuote(1000))
    }
}
