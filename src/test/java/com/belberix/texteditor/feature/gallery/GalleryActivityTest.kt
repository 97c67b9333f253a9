/*
 * Tests the gallery screen over real PNGs written into the app's external files folder. makeImages
 * writes three images of distinct widths. open builds the activity and polls until its loading
 * overlay is gone. Extension helpers then reach the list, cells, adapter and preview frame. The
 * tests cover opening from the main screen, paging the preview by swipes, sharing through chooser
 * intents whose URIs are read back through the FileProvider, selection mode with deletion, and the
 * empty hint.
 */
package com.belberix.texteditor.feature.gallery

import com.belberix.texteditor.resetFileProvider
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import org.robolectric.RuntimeEnvironment
import com.belberix.texteditor.MainActivity
import com.belberix.texteditor.R
import com.belberix.texteditor.intent.GalleryIntent
import com.belberix.texteditor.widget.PhotoPreviewFrame
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The gallery over PNGs made in the app's external files folder for each run. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class GalleryActivityTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Runs both before and after each test, so each test starts and ends with a reset
     * FileProvider.
     */
    @Before
    @After
    fun freshFileProvider() = resetFileProvider()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Writes 1.png, 2.png, 3.png of widths 10, 20, 30 (older names first) and returns them. */
    private fun makeImages(): List<File> {
        // Each image is 40 px tall; n = 1, 2, 3 gives widths 10, 20, 30.
        val dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null)!!
        return (1..3).map { n ->
            File(dir, "$n.png").also { f ->
                f.outputStream().use { Bitmap.createBitmap(10 * n, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
    }

    private fun open(intent: Intent? = null): GalleryActivity {
        // setup drives the activity through create, start and resume.
        val a = (if (intent == null) Robolectric.buildActivity(GalleryActivity::class.java) else Robolectric.buildActivity(GalleryActivity::class.java, intent)).setup().get()
        val end = System.currentTimeMillis() + 10_000
        // The loop always sleeps and idles at least once. It stops when the overlay is gone or
        // after 10 s; it does not fail on timeout, so a stuck overlay shows up in later
        // assertions.
        do { Thread.sleep(20); idle() } while (a.v(R.id.loading_container).visibility != View.GONE && System.currentTimeMillis() < end)
        idle()
        return a
    }

    private fun GalleryActivity.v(id: Int) = findViewById<View>(id)
    private val GalleryActivity.list get() = findViewById<RecyclerView>(R.id.gallery_list)
    private val GalleryActivity.frame get() = findViewById<PhotoPreviewFrame>(R.id.preview_frame)
    /**
     * The !! throws for a position not laid out.
     */
    private fun GalleryActivity.cell(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
    private fun GalleryActivity.adapter() = list.adapter as GalleryAdapter

    private fun swipe(frame: PhotoPreviewFrame, fromX: Float, toX: Float, end: Int = MotionEvent.ACTION_UP) {
        // All three events share one timestamp and y = 100; only x moves, and end may be CANCEL in
        // place of UP.
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to fromX, MotionEvent.ACTION_MOVE to toX, end to toX).forEach { (action, x) ->
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 100f, 0))
        }
    }

    /** The chooser's shared URIs, read back through the FileProvider. */
    private fun GalleryActivity.sharedBytes(): Pair<String, List<ByteArray>> {
        // nextStartedActivity removes the intent from the shadow's queue, so each share is read
        // once.
        val chooser = shadowOf(this).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uris = if (send.action == Intent.ACTION_SEND_MULTIPLE) send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        else listOf(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!)
        uris.forEach { assertEquals("com.belberix.textstyles.provider", it.authority) }
        // Returns the send action and the bytes behind each URI, in the intent's order.
        return send.action!! to uris.map { contentResolver.openInputStream(it)!!.use { s -> s.readBytes() } }
    }

    @Test
    fun mainScreenOpensGalleryToPreviewSwipeShareAndBack() {
        val files = makeImages()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.txt_save).performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(GalleryActivity::class.java.name, started.component?.className)

        val a = open(started)
        // Two spans, three items, and the adapter holds the files in reverse of writing: 3.png,
        // 2.png, 1.png with widths 30, 20, 10.
        assertEquals(2, (a.list.layoutManager as StaggeredGridLayoutManager).spanCount)
        assertEquals(3, a.adapter().itemCount)
        assertEquals(files.reversed(), (0..2).map { a.adapter().getFileItem(it) })
        assertEquals(listOf(30, 20, 10), (0..2).map { a.adapter().getItem(it).width })
        // Different left edges show the first two cells sit in separate columns.
        assertTrue(a.cell(0).left != a.cell(1).left)
        assertEquals(View.INVISIBLE, a.v(R.id.btn_empty).visibility)
        assertEquals(View.GONE, a.v(R.id.preview_container).visibility)

        a.cell(1).performClick()
        assertEquals(View.VISIBLE, a.v(R.id.preview_container).visibility)
        assertEquals(files[1], a.frame.file)
        // A drag to the left brings the next (older) image, to the right the previous one.
        swipe(a.frame, 200f, 100f)
        assertEquals(files[0], a.frame.file)
        // With the adapter ordered files[2], files[1], files[0], files[0] is at position 2.
        assertEquals(2, a.frame.currentPosition)
        assertEquals(View.VISIBLE, a.frame.findViewById<View>(R.id.back).visibility)
        swipe(a.frame, 100f, 200f)
        assertEquals(files[1], a.frame.file)
        // A swipe that a parent takes over ends in CANCEL; the next one still turns the page
        swipe(a.frame, 200f, 100f, MotionEvent.ACTION_CANCEL)
        swipe(a.frame, 100f, 200f)
        // Ending on files[1] means the cancelled left swipe did move to files[0] and the right
        // swipe came back. Had the cancel been ignored, the right swipe would have reached
        // files[2].
        assertEquals(files[1], a.frame.file)

        a.v(R.id.btn_share).performClick()
        val (action, bytes) = a.sharedBytes()
        assertEquals(Intent.ACTION_SEND, action)
        // Sharing from the preview sends one ACTION_SEND holding the previewed file's bytes.
        assertArrayEquals(files[1].readBytes(), bytes.single())

        // The first back closes the preview and keeps the activity; the second finishes it.
        a.v(R.id.txt_back).performClick()
        assertEquals(View.GONE, a.v(R.id.preview_container).visibility)
        assertFalse(a.isFinishing)
        a.v(R.id.txt_back).performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun openedAfterSavePreviewsNewestAtOnce() {
        val files = makeImages()
        // The saving flag opens the preview at once on position 0, the newest of the adapter's
        // order.
        val a = open(GalleryIntent(RuntimeEnvironment.getApplication(), true))
        assertEquals(View.VISIBLE, a.v(R.id.preview_container).visibility)
        assertEquals(View.VISIBLE, a.v(R.id.btn_share).visibility)
        assertEquals(files[2], a.frame.file)
        assertEquals(0, a.frame.currentPosition)
    }

    @Test
    fun selectionModeSharesAndDeletes() {
        val files = makeImages()
        val a = open()
        val share = a.v(R.id.btn_share)
        val delete = a.v(R.id.btn_delete)
        // Long press selects; taps then toggle; the mode ends when the last one is cleared.
        assertTrue(a.cell(0).performLongClick())
        assertEquals(View.VISIBLE, share.visibility)
        assertEquals(View.VISIBLE, delete.visibility)
        assertEquals(View.GONE, a.v(R.id.preview_container).visibility)
        a.cell(2).performClick()
        // Cell 0 is files[2] and cell 2 is files[0].
        assertEquals(listOf(files[2], files[0]), a.adapter().getSelected().map { it.file })
        a.cell(0).performClick()
        // Share stays visible because cell 2 is still selected after cell 0 is toggled off.
        assertEquals(View.VISIBLE, share.visibility)
        a.cell(2).performLongClick()
        assertTrue(a.adapter().getSelected().isEmpty())
        assertEquals(View.INVISIBLE, share.visibility)
        assertEquals(View.INVISIBLE, delete.visibility)
        a.cell(0).performClick()
        assertEquals(View.VISIBLE, a.v(R.id.preview_container).visibility)
        a.v(R.id.txt_back).performClick()

        // Share sends the selection; delete removes its files and cells.
        a.cell(0).performLongClick()
        a.cell(2).performClick()
        share.performClick()
        val (action, bytes) = a.sharedBytes()
        assertEquals(Intent.ACTION_SEND_MULTIPLE, action)
        // The shared bytes arrive in the same order as the selection.
        assertEquals(listOf(files[2], files[0]).map { it.readBytes().toList() }, bytes.map { it.toList() })
        delete.performClick()
        idle()
        assertFalse(files[0].exists() || files[2].exists())
        assertTrue(files[1].exists())
        assertEquals(listOf(files[1]), (0 until a.adapter().itemCount).map { a.adapter().getFileItem(it) })
        assertEquals(1, a.list.childCount)
        assertEquals(View.INVISIBLE, delete.visibility)
        // The cell left is not shown selected, and a tap previews it.
        assertEquals(1f, a.cell(0).scaleX)
        a.cell(0).performClick()
        assertEquals(files[1], a.frame.file)
        assertEquals(View.VISIBLE, a.v(R.id.preview_container).visibility)
        a.v(R.id.txt_back).performClick()

        // Deleting the last one leaves the empty hint.
        a.cell(0).performLongClick()
        delete.performClick()
        idle()
        assertEquals(0, a.list.childCount)
        assertEquals(View.VISIBLE, a.v(R.id.btn_empty).visibility)
    }

    @Test
    fun emptyFolderShowsHint() {
        // No images are written here, so the list starts with no items.
        val a = open()
        assertEquals(0, a.adapter().itemCount)
        assertEquals(View.VISIBLE, a.v(R.id.btn_empty).visibility)
    }
}
