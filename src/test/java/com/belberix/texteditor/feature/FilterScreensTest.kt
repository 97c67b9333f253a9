/*
 * Opens each filter activity on a fixed 300×200 photo held by the Koin-provided MainEditorImpl,
 * drags its control with built touch events, then draws one frame and compares the uniform
 * GlRecorder captured with the expected formula. open checks that the screen shares the editor's
 * bitmap and starts its surface; slide drags, checks the bar that grew and reads the uniform. The
 * last test goes through the editor: it returns a picked photo, checks the filter strip, starts
 * every screen from it and hands a saved result back to the editor.
 */
package com.belberix.texteditor.feature

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.opengl.GLSurfaceView
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import com.belberix.texteditor.R
import com.belberix.texteditor.editor.FilterActivity
import com.belberix.texteditor.editor.GlRecorder
import com.belberix.texteditor.editor.MainEditorImpl
import com.belberix.texteditor.editor.startSurface
import com.belberix.texteditor.editor.utils.Filters
import com.belberix.texteditor.feature.blackwhite.BlackWhiteFilterActivity
import com.belberix.texteditor.feature.blur.FocusBlurFilterActivity
import com.belberix.texteditor.feature.crop.TransformationActivity
import com.belberix.texteditor.feature.editor.EditorActivity
import com.belberix.texteditor.feature.saturation.SaturationFilterActivity
import com.belberix.texteditor.feature.tune.TuneFilterActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The six filter screens through the real activities: each opens with the editor's photo and its
 * drag reaches the filter as the value GL receives (the renderer is driven as the GL thread
 * would); the editor's strip starts them and takes the saved picture back.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = [GlRecorder::class])
class FilterScreensTest {
    @After
    fun tearDown() { stopKoin() }

    private val photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun mainEditor() = KoinContextHandler.get().get<MainEditorImpl>()

    /** Opens the screen on the photo that mainEditor holds and starts its surface. */
    private fun <T : FilterActivity> open(screen: Class<T>, intent: Intent? = null): T {
        val controller = Robolectric.buildActivity(screen, intent)
        // With an intent from the editor, the bitmap is already the one the editor holds, so the
        // photo is set only when a screen is opened directly.
        if (intent == null) mainEditor().bitmap = photo
        val activity = controller.setup().get()
        idle()
        // assertSame checks that the screen works on the very bitmap object the shared editor
        // holds.
        assertSame(mainEditor().bitmap, activity.bitmap)
        assertEquals(activity.bitmap.width, activity.editor.imageWidth)
        val surface = activity.findViewById<GLSurfaceView>(R.id.gl_surface)
        // Uses the surface view's laid-out size, so the viewport the renderer sees matches the
        // view the activity laid out.
        activity.editor.startSurface(surface.width, surface.height)
        return activity
    }

    /** Drags the finger left by dx px on the view (the control's total grows by dx). */
    private fun drag(view: View, dx: Float) {
        val t = SystemClock.uptimeMillis()
        // Down at x = 400, one move to 400 − dx and up there, all at y = 50 with one timestamp; a
        // positive dx moves the finger left.
        listOf(MotionEvent.ACTION_DOWN to 400f, MotionEvent.ACTION_MOVE to 400f - dx, MotionEvent.ACTION_UP to 400f - dx)
            .forEach { (action, x) -> view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 50f, 0)) }
    }

    /** Drags the screen's control, checks the bar it grew and returns the uniform after a frame. */
    private fun FilterActivity.slide(dx: Float, name: String, total: Float = dx, on: View = findViewById(R.id.control_handle)): List<Float>? {
        drag(on, dx)
        // The bar that grows is right_value for a positive total and left_value otherwise, and its
        // width is the absolute total in px.
        assertEquals(Math.abs(total).toInt(), findViewById<View>(if (total > 0) R.id.right_value else R.id.left_value).layoutParams.width)
        // One frame applies the values the drag queued, so the uniform read after it is current.
        editor.renderer.onDrawFrame(null)
        return GlRecorder.uniforms[name]
    }

    private val FilterActivity.maxDistance get() = findViewById<View>(R.id.container).width / 2f

    /**
     * Compares element by element within 1e-4 and fails on a null or different-length result; the
     * message shows both lists.
     */
    private fun assertNear(expected: List<Float>, actual: List<Float>?) = assertTrue("$expected != $actual",
        actual?.size == expected.size && actual.zip(expected).all { (a, e) -> Math.abs(a - e) < 1e-4 })

    @Test
    fun pixelScreenDragOnPreviewSetsBlockSize() {
        val a = open(PixelFilterActivity::class.java)
        // The surface takes the photo's size; 15 + 100 * 0.27 = 42 px blocks.
        assertEquals(listOf(300, 200), a.findViewById<GLSurfaceView>(R.id.gl_surface).run { listOf(width, height) })
        // Here the drag is on the preview itself, not the control handle: 42 / 300 = 0.14 and 42 /
        // 200 = 0.21.
        assertNear(listOf(42f / 300, 42f / 200), a.slide(100f, "pixel", on = a.findViewById(R.id.editor_filter)))
    }

    @Test
    fun blackWhiteScreenSetsBalance() {
        val a = open(BlackWhiteFilterActivity::class.java)
        assertNear(listOf(0.25f + 0.74f / a.maxDistance * 100), a.slide(100f, "start"))
        // Dragging −200 after +100 leaves a total of −100, so the left bar is 100 px; with a
        // maxDistance of 400 the center would be |0.05 − 0.085| = 0.035.
        assertNear(listOf(Math.abs(0.05f - 0.34f / a.maxDistance * 100)), a.slide(-200f, "center", total = -100f))
    }

    @Test
    fun tuneScreenSetsHalftone() {
        val a = open(TuneFilterActivity::class.java)
        // With a maxDistance of 400, 1.66 + 1.33 × 100 / 400 ≈ 1.9925.
        assertNear(listOf(1.66f + 1.33f / a.maxDistance * 100), a.slide(100f, "aspectRatio"))
    }

    @Test
    fun saturationScreenSetsSaturation() {
        assertNear(listOf(2f), open(SaturationFilterActivity::class.java).slide(200f, "saturation"))
    }

    @Test
    fun transformationScreenSetsScale() {
        val a = open(TransformationActivity::class.java)
        assertEquals(listOf(300, 200), a.findViewById<GLSurfaceView>(R.id.gl_surface).run { listOf(width, height) })
        // The scale grows by the drag over the full container width: with maxDistance 400, 1 + 100
        // / 800 = 1.125, the same on both axes.
        val scale = 1f + 100 / (2 * a.maxDistance)
        assertNear(listOf(scale, scale), a.slide(100f, "scale"))
    }

    @Test
    fun focusBlurScreenDrawsBlur() {
        val a = open(FocusBlurFilterActivity::class.java)
        assertEquals(Filters.BLUR, a.editor.usedFilters)
        // The blur program is recognised by the sum / 25.0 division in the last source handed to
        // GL.
        assertTrue(GlRecorder.sources.last().contains("sum / 25.0"))
    }

    @Test
    fun editorStripStartsEachScreenAndTakesTheSavedPicture() {
        val editor = Robolectric.buildActivity(EditorActivity::class.java).setup().get()
        val file = java.io.File(editor.cacheDir, "photo.png")
        // The photo is written to the cache and shared through FileProvider, so the editor
        // receives a content URI as it would from a gallery pick.
        file.outputStream().use { photo.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val uri = FileProvider.getUriForFile(editor, "com.belberix.textstyles.provider", file)
        editor.findViewById<View>(R.id.txt_open_gallery).performClick()
        // The gallery's start is answered with RESULT_OK and the URI, as if the user had picked
        // the photo.
        shadowOf(editor).receiveResult(shadowOf(editor).nextStartedActivity, Activity.RESULT_OK, Intent().setData(uri))
        val strip = editor.findViewById<ViewGroup>(R.id.filter_strip)
        val end = System.currentTimeMillis() + 10_000
        while (strip.visibility != View.VISIBLE && System.currentTimeMillis() < end) { Thread.sleep(20); idle() }
        assertEquals(View.VISIBLE, strip.visibility)
        // Each preview is the photo through Glide's transformation for its filter.
        val preview = strip.findViewById<ImageView>(R.id.filter_preview)
        while (preview.drawable == null && System.currentTimeMillis() < end) { Thread.sleep(20); idle() }
        assertTrue(preview.drawable is BitmapDrawable)

        val cells = strip.findViewById<ViewGroup>(R.id.container)
        val screens = listOf(
            "Gray scale" to BlackWhiteFilterActivity::class.java, "Blur" to FocusBlurFilterActivity::class.java,
            "Contrast" to TuneFilterActivity::class.java, "Vignette" to SaturationFilterActivity::class.java,
            "Pixel" to PixelFilterActivity::class.java, "Transformation" to TransformationActivity::class.java
        )
        assertEquals(screens.size, cells.childCount)
        val started = screens.mapIndexed { i, (label, screen) ->
            assertEquals(label, cells.getChildAt(i).findViewById<TextView>(R.id.filter_description).text)
            cells.getChildAt(i).performClick()
            // The intent must be started for a result with FILTER_REQUEST, so the editor can match
            // the screen's answer.
            val next = shadowOf(editor).nextStartedActivityForResult
            assertEquals(EditorActivity.FILTER_REQUEST, next.requestCode)
            assertEquals(screen.name, next.intent.component?.className)
            next.intent
        }

        // The saturation screen opens on the editor's photo; save captures the next frame.
        val screen = open(SaturationFilterActivity::class.java, started[3])
        screen.findViewById<View>(R.id.btn_save).performClick()
        // Save waits for the next frame, which the test draws by hand, before the result is set.
        screen.editor.renderer.onDrawFrame(null)
        idle()
        val saved = mainEditor().bitmap!!
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(screen.isFinishing)
        assertEquals(listOf(300, 200), listOf(saved.width, saved.height))

        // The editor is handed the screen's OK result; the 200 ms idle runs any delayed work
        // before the frame is checked.
        shadowOf(editor).receiveResult(started[3], Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // assertSame shows that the editor's frame displays the very bitmap the screen saved.
        assertSame(saved, (editor.findViewById<ImageView>(R.id.img_frame).drawable as BitmapDrawable).bitmap)
    }
}
