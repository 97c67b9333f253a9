/*
 * Robolectric tests that build the app's real activities and check what they show: the splash's
 * image preload, the main grid and its tab filter, empty and failed loads, buttons that start
 * other screens, and a template opened in the editor. Templates are stored through the
 * Koin-provided FlexModel or published through a real FlexFrame. Each check on work that finishes
 * later polls with waitFor, which idles the main looper while Glide decodes on its own threads.
 * Koin and Glide are torn down after every test, so the next test starts with a fresh dependency
 * graph and empty image caches.
 */
package com.belberix.texteditor

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.belberix.texteditor.entity.Flex
import com.belberix.texteditor.feature.editor.EditorActivity
import com.belberix.texteditor.feature.gallery.GalleryActivity
import com.belberix.texteditor.feature.search.SearchPosterActivity
import com.belberix.texteditor.intent.EditorIntent
import com.belberix.texteditor.model.FlexModel
import com.belberix.texteditor.model.FlexModelTest.Companion.assertColor
import com.belberix.texteditor.model.FlexModelTest.Companion.clearStore
import com.belberix.texteditor.model.FlexModelTest.Companion.exactly
import com.belberix.texteditor.model.FlexModelTest.Companion.idle
import com.belberix.texteditor.model.FlexModelTest.Companion.offline
import com.belberix.texteditor.model.FlexModelTest.Companion.solid
import com.belberix.texteditor.utils.StorageUtils
import com.belberix.texteditor.utils.TemplateAdapter
import com.belberix.texteditor.widget.FlexFrame
import com.belberix.texteditor.widget.entity.Command
import com.belberix.texteditor.widget.entity.FlexEntity
import com.belberix.texteditor.widget.entity.ImageCommand
import com.belberix.texteditor.widget.entity.RectangleCommand
import com.belberix.texteditor.widget.entity.TextCommand
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The splash's preload, the main screen's grid, tabs, search and buttons, and opening a template. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class MainScreenTest {

    /**
     * A getter, so each access reads the application of the test now running.
     */
    private val app: Context get() = RuntimeEnvironment.getApplication()
    /**
     * Resolved from the global Koin context on each access; that context is stopped in tearDown,
     * so the model comes from the current test's graph.
     */
    private val model get() = KoinContextHandler.get().get<FlexModel>()

    @Before
    fun setUp() {
        // Glide is torn down before and after each test, so no image cached by an earlier test can
        // answer a load or a cache check here.
        Glide.tearDown()
        clearStore()
    }

    @After
    fun tearDown() {
        // Koin refuses to start while a context is running, so stopping it lets the next test's
        // application start its own graph.
        stopKoin()
        Glide.tearDown()
    }

    @Test
    fun splashPreloadsStoredImages() {
        // nanoTime makes the name unique per run, so no earlier entry can already sit in Glide's
        // cache under the same URL.
        val name = "sticker-${System.nanoTime()}.png"
        model.upload(solid(Color.GREEN, 8, 8), name)
        model.saveFlex(solid(Color.GREEN, 8, 8), Flex(width = 8, height = 8), listOf(FlexEntity(type = 6, url = name)))
        idle()
        val url = StorageUtils.getFirebaseUrl(name)
        // Checked before the splash runs, so the later wait shows that the splash itself put the
        // image into the cache.
        assertFalse(cached(url))

        Robolectric.buildActivity(SplashActivity::class.java).setup()
        waitFor { cached(url) }
    }

    @Test
    fun gridShowsPublishedTemplateSizedWithItsThumbnail() {
        publish(400, 800, Color.MAGENTA)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val grid = main.findViewById<RecyclerView>(R.id.template_container)
        // The thumbnail is decoded off the main thread, so the test waits until the first cell's
        // image view has a drawable.
        waitFor { grid.getChildAt(0)?.findViewById<ImageView>(R.id.flex_frame)?.drawable != null }

        val cell = grid.getChildAt(0)
        assertEquals(1, grid.adapter!!.itemCount)
        assertEquals(View.GONE, main.findViewById<View>(R.id.loading_container).visibility)
        // The cell's height is half the grid's width, truncated, times the template's 800/400
        // ratio; for a grid 801 px wide that is 400 * 2 = 800.
        assertEquals((grid.measuredWidth * .5f).toInt() * 2, cell.layoutParams.height)
        val thumb = (cell.findViewById<ImageView>(R.id.flex_frame).drawable as BitmapDrawable).bitmap
        assertColor(Color.MAGENTA, thumb.getPixel(thumb.width / 2, thumb.height / 2))
    }

    @Test
    fun noTemplatesOrFailedLoadShowsConnectionMessage() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.connection_message).visibility)
        assertEquals(0, main.findViewById<RecyclerView>(R.id.template_container).adapter!!.itemCount)

        lateinit var failed: MainActivity
        // failed is assigned inside the offline block because the activity must be set up, and so
        // start its load, while offline is in effect; lateinit lets the value leave the lambda.
        offline { failed = Robolectric.buildActivity(MainActivity::class.java).setup().get() }
        idle()
        assertEquals(View.VISIBLE, failed.findViewById<View>(R.id.connection_message).visibility)
        assertEquals(View.GONE, failed.findViewById<View>(R.id.loading_container).visibility)
    }

    @Test
    fun reusedCellDropsTheEarlierImage() {
        // Red 40 px, green 1500 px and blue 40 px; the large green image is the one most likely
        // still decoding when the third bind replaces it.
        val flexes = listOf(Color.RED to 40, Color.GREEN to 1500, Color.BLUE to 40).map { (color, size) ->
            val name = "t-${System.nanoTime()}.png"
            model.upload(solid(color, size, size), name)
            Flex(width = size, height = size, url = name)
        }
        val adapter = TemplateAdapter(object : TemplateAdapter.OnTemplateClickListener {
            override fun onItemClick(flex: Flex) = Unit
        }).apply { update(flexes) }
        val holder = adapter.onCreateViewHolder(FrameLayout(app).apply { measure(exactly(400), exactly(400)) }, 0)
        fun shown() = (holder.flexFrame.drawable as? BitmapDrawable)?.bitmap
        adapter.onBindViewHolder(holder, 0)
        waitFor { shown() != null }
        assertEquals(View.GONE, holder.placeHolder.visibility)
        // Rebound while loading: the placeholder shows, and only the last item's image arrives
        adapter.onBindViewHolder(holder, 1)
        assertEquals(View.VISIBLE, holder.placeHolder.visibility)
        // Binding a new item clears the earlier image at once, so the red bitmap is not left
        // showing for the new position.
        assertEquals(null, shown())
        adapter.onBindViewHolder(holder, 2)
        waitFor { shown() != null }
        // The pause and the idle give any earlier, slower load time to finish, so the blue pixel
        // shows that a late green result did not overwrite the last bind.
        Thread.sleep(1000)
        idle()
        assertColor(Color.BLUE, shown()!!.getPixel(5, 5))
    }

    @Test
    fun tabsFilterGridAndSearchButtonOpensSearch() {
        // Two templates, one tagged love and one tagged sale and love; the tags are lower-case
        // while the tab texts are capitalised.
        model.saveFlex(solid(Color.RED, 4, 4), Flex(width = 4, height = 4, tags = listOf("love")), emptyList())
        model.saveFlex(solid(Color.RED, 4, 4), Flex(width = 4, height = 4, tags = listOf("sale", "love")), emptyList())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        val grid = main.findViewById<RecyclerView>(R.id.template_container)
        val shown = listOf("Sale", "Birthday", "Love", "All").map { text ->
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == text }.view.performClick()
            idle()
            grid.adapter!!.itemCount
        }
        // Sale matches one template, Birthday none, Love both, and All shows both.
        assertEquals(listOf(1, 0, 2, 2), shown)

        main.findViewById<View>(R.id.btn_search).performClick()
        assertEquals(SearchPosterActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun filterByLowersTagAndAllShowsEvery() {
        val adapter = TemplateAdapter(object : TemplateAdapter.OnTemplateClickListener {
            override fun onItemClick(flex: Flex) = Unit
        })
        val all = listOf(Flex(tags = listOf("love")), Flex(tags = listOf("Sale")), Flex())
        adapter.update(all)
        // Traced: LOVE lowers to love and matches one; sale finds nothing because the stored tag
        // Sale keeps its case; Sale lowers to sale, also nothing; ALL gives three; love gives one.
        // Getting 3 right after a 0 shows that each filter starts from the full list, not from the
        // last result.
        val counts = listOf("LOVE", "sale", "Sale", "ALL", "love").map { adapter.filterBy(it); adapter.itemCount }
        adapter.update(all)
        assertEquals(listOf(1, 0, 0, 3, 1, 3), counts + adapter.itemCount)
    }

    @Test
    fun barButtonsOpenBlankEditorAndGallery() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // nextStartedActivity also removes the intent it returns, so each click reads its own
        // intent.
        val opened = listOf(R.id.btn_poster, R.id.btn_option, R.id.txt_save).map {
            main.findViewById<View>(it).performClick()
            shadowOf(main).nextStartedActivity
        }
        assertEquals(listOf(EditorActivity::class.java, EditorActivity::class.java, GalleryActivity::class.java).map { it.name },
            opened.map { it.component?.className })
        // The poster and option buttons start the editor with no template, so it opens blank.
        assertTrue(opened.take(2).all { EditorIntent(it).getFlex() == null })
    }

    @Test
    fun tapOnTemplateOpensEditorLaidOutWithItsEntities() {
        publish(400, 800, Color.WHITE,
            { it.addEntity(RectangleCommand(FlexEntity(width = 100, height = 50, backgroundColor = Color.RED))) },
            { it.addTextStyle("Hello") },
            { it.addImage(solid(Color.BLUE, 60, 60)) })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val grid = main.findViewById<RecyclerView>(R.id.template_container)
        waitFor { grid.childCount > 0 }
        grid.getChildAt(0).performClick()
        val intent = shadowOf(main).nextStartedActivity

        val editor = Robolectric.buildActivity(EditorActivity::class.java, intent).setup().get()
        val frame = editor.findViewById<FlexFrame>(R.id.styles_frame)
        @Suppress("UNCHECKED_CAST")
        val commands = FlexFrame::class.java.getDeclaredField("commands").apply { isAccessible = true }.get(frame) as List<Command>
        // The image entity's bitmap loads asynchronously, so the test waits for the last command
        // to be an ImageCommand with a bitmap.
        waitFor { (commands.lastOrNull() as? ImageCommand)?.bitmap != null }

        assertEquals(listOf(RectangleCommand::class, TextCommand::class, ImageCommand::class), commands.map { it::class })
        val area = editor.findViewById<View>(R.id.editor_frame)
        // aspect is the smaller scale, so the whole 400×800 template fits the area; for an
        // 800×1400 area it is min(2, 1.75) = 1.75, giving a 700×1400 frame and a 175 px rectangle.
        val aspect = minOf(area.width / 400f, area.height / 800f)
        // The frame's sides are rounded while the entity's width is truncated, so the expected
        // values use Math.round and toInt to match.
        assertEquals(listOf(Math.round(400 * aspect), Math.round(800 * aspect), (100 * aspect).toInt()),
            listOf(frame.width, frame.height, commands[0].flex.width))
        assertEquals("Hello", commands[1].flex.text)
        assertColor(Color.BLUE, (commands[2] as ImageCommand).bitmap!!.getPixel(30, 30))
    }

    /** Publishes through FlexFrame.save: a w×h frame that [steps] fill, its picture all [color]. */
    private fun publish(w: Int, h: Int, color: Int, vararg steps: (FlexFrame) -> Unit) {
        FlexFrame(app).apply {
            layoutParams = ViewGroup.LayoutParams(w, h)
            // Measured and laid out at w×h before the steps run, so entities are added to a frame
            // that already has its size.
            measure(exactly(w), exactly(h)); layout(0, 0, w, h)
            steps.forEach { it(this) }
            save(solid(color, w, h))
        }
        idle()
    }

    /** Whether Glide answers [url] from its caches alone, without reading the file. */
    private fun cached(url: String): Boolean {
        // onlyRetrieveFromCache makes the load fail when the URL is in neither memory nor disk
        // cache, instead of reading the source; submit starts it on Glide's threads.
        val future = Glide.with(app).load(url).onlyRetrieveFromCache(true).submit()
        waitFor { future.isDone }
        // get() throws when the load failed, and runCatching turns that into false.
        return runCatching { future.get() }.isSuccess
    }

    /** Idles the main looper until [done] (Glide decodes on its own threads), at most 10 s. */
    private fun waitFor(done: () -> Boolean) {
        // The deadline is fixed once and checked on each pass before sleeping, so a condition that
        // never holds fails with timed out after about 10 s instead of hanging.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
            idle()
        }
    }
}
