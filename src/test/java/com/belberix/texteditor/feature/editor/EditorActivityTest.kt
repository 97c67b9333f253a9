/*
 * Drives the editor activity under Robolectric with native graphics, through real views and
 * gestures. Each test builds the activity from an EditorIntent, and most then click a preset cell
 * so a blank canvas is ready. Actions go through clicks, synthesized MotionEvents, the text dialog
 * fragment and activity results. Outcomes are checked two ways: on model values read from the tool
 * box's selected command (sel), and on pixels got by drawing the FlexFrame into a bitmap (shot).
 * Posted work runs only when the main looper is idled, so every step idles or settles it before
 * asserting. Work that lands later, such as a picked photo's drawable, is polled by waitFor.
 */
package com.belberix.texteditor.feature.editor

import com.belberix.texteditor.resetFileProvider
import android.app.Activity
import android.content.Intent
import android.content.pm.ProviderInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import android.view.MotionEvent.ACTION_UP
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.belberix.texteditor.R
import com.belberix.texteditor.entity.Flex
import com.belberix.texteditor.model.FlexModelTest.Companion.offline
import com.belberix.texteditor.feature.editor.text.TextDialogFragment
import com.belberix.texteditor.feature.gallery.GalleryActivity
import com.belberix.texteditor.intent.EditorIntent
import com.belberix.texteditor.intent.GalleryIntent
import com.belberix.texteditor.tools.Fonts
import com.belberix.texteditor.utils.AndroidUtils
import com.belberix.texteditor.widget.EditorFrame
import com.belberix.texteditor.widget.FlexFrame
import com.belberix.texteditor.widget.PhotoPreviewFrame
import com.belberix.texteditor.widget.ToolBoxLayout
import com.google.android.material.slider.Slider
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import kotlin.math.cos
import kotlin.math.sin

/** The editor's jobs, each from the start as the main screen's poster button opens it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class EditorActivityTest {

    /**
     * Assigned by start or directly by a test; every view helper below reads through it, so it
     * must be set before they are used.
     */
    private lateinit var a: EditorActivity
    /**
     * Posted main-thread work runs only when this shadow is idled, so each step idles it
     * explicitly.
     */
    private val main get() = shadowOf(Looper.getMainLooper())
    private val editor get() = a.findViewById<EditorFrame>(R.id.editor_frame)
    private val frame get() = editor.findViewById<FlexFrame>(R.id.styles_frame)
    /**
     * The !! throws when no command is selected, so read this only right after something has been
     * selected.
     */
    private val sel get() = a.findViewById<ToolBoxLayout>(R.id.tool_box).selectedCommand!!.flex
    /**
     * Recomputed on every read, because the frame's size changes once a preset or photo sizes it;
     * tap and the centre-pixel checks use it.
     */
    private val cx get() = frame.width / 2f
    private val cy get() = frame.height / 2f

    @After
    fun tearDown() {
        // Clears the global Koin context so the next test's activity does not find one already
        // running.
        stopKoin()
    }

    @Test
    fun presetsArePreviewedAndSizeTheFrame() {
        // Passing null leaves the preset chooser on screen instead of opening a canvas.
        start(null)
        val list = v<RecyclerView>(R.id.chooser_container)
        assertEquals(8, list.adapter!!.itemCount)
        // Each preview fits its cell inside the paddings
        (0 until list.childCount).map { list.getChildAt(it) }.forEach {
            // The option frame's width must equal the cell's width less its left and right
            // padding.
            assertEquals(it.width - it.paddingLeft - it.paddingRight, it.findViewById<View>(R.id.option_frame).width)
        }
        // Instagram post: its blue with its white text, drawn by the cell's FlexFrame
        val post = shot(list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById(R.id.option_frame))
        // More than half the preview's pixels are exactly the preset colour, and over ten pixels
        // with red above 200 show that the text was drawn on it.
        assertTrue(pixels(post).count { it == Color.parseColor("#264286") } > post.width * post.height / 2)
        assertTrue(pixels(post).count { Color.red(it) > 200 } > 10)
        // Facebook cover, 820 x 412: the tap goes through the disabled preview to the cell
        val cell = list.findViewHolderForAdapterPosition(4)!!.itemView
        // The touch is dispatched to the cell itself rather than using performClick, so the event
        // has to pass the preview child before the cell can act on it.
        touch(cell, ACTION_DOWN, cell.width / 2f, cell.height / 2f)
        touch(cell, ACTION_UP, cell.width / 2f, cell.height / 2f)
        // A plain idle runs only the work due now, so the loading overlay is still up; settle then
        // advances the clock far enough for it to go.
        main.idle()
        assertEquals(View.VISIBLE, v<View>(R.id.loading_container).visibility)
        settle()
        assertEquals(View.GONE, v<View>(R.id.loading_container).visibility)
        assertEquals(View.GONE, list.visibility)
        assertEquals(editor.width, frame.width)
        // The height follows the preset's aspect ratio, for example a width of 820 px gives 412
        // px. The 1 px tolerance absorbs rounding.
        assertEquals(frame.width * 412f / 820, frame.height.toFloat(), 1f)
        assertEquals(Color.WHITE, shot().getPixel(5, 5))
        // The layers panel shows the layer as drawn: white marked, opacity 100
        assertEquals(100f, v<Slider>(R.id.stroke_slider).value, 0f)
        // getChildAt reads the first visible swatch, which must be white and carry the visible
        // selected indicator.
        val white = v<RecyclerView>(R.id.color_container).getChildAt(0)
        assertEquals(Color.WHITE, (white.findViewById<View>(R.id.color_view).background as ColorDrawable).color)
        assertEquals(View.VISIBLE, white.findViewById<View>(R.id.selected_indicator).visibility)
    }

    @Test
    fun pickedPhotoIsCopiedDecodedAndFitted() {
        start(null)
        // Cell 0 is the photo option: its click starts the picture picker that pick answers.
        val cell = v<RecyclerView>(R.id.chooser_container).findViewHolderForAdapterPosition(0)!!.itemView
        cell.performClick()
        pick(picture(200, 400, Color.RED))
        assertEquals(View.VISIBLE, v<View>(R.id.loading_container).visibility)
        val img = frame.findViewById<ImageView>(R.id.img_frame)
        // The drawable does not arrive within one idle, so waitFor polls with real sleeps as well
        // as looper time.
        waitFor { img.drawable != null }
        settle()
        assertEquals(View.GONE, v<View>(R.id.loading_container).visibility)
        // The picked picture is copied into cacheDir/sunto under a name starting with ei_ and
        // ending in .png.
        assertTrue(File(a.cacheDir, "sunto").listFiles()!!.any { it.name.startsWith("ei_") && it.extension == "png" })
        // A width of 200 means the 200 x 400 picture was decoded at full size, without sampling.
        assertEquals(200, (img.drawable as BitmapDrawable).bitmap.width)
        // The portrait photo fits the editor area as it is with the filter strip showing
        assertEquals(View.VISIBLE, v<View>(R.id.filter_strip).visibility)
        assertEquals(editor.height, frame.height)
        // The frame keeps the photo's 1:2 ratio: its height fills the editor and its width is half
        // of that, within 1 px.
        assertEquals(frame.height / 2f, frame.width.toFloat(), 1f)
        // The layers panel shows the photo's clear layer: no colour marked, opacity 100
        assertEquals(100f, v<Slider>(R.id.stroke_slider).value, 0f)
        assertEquals(Color.RED, shot().getPixel(cx.toInt(), cy.toInt()))
    }

    @Test
    fun templateThatFailsToLoadLiftsTheOverlay() {
        // The activity is built straight from a Flex rather than through start, and setup runs
        // inside the offline block.
        val flex = Flex(id = "gone", width = 400, height = 800)
        offline { a = Robolectric.buildActivity(EditorActivity::class.java, EditorIntent(RuntimeEnvironment.getApplication(), flex)).setup().get() }
        settle()
        assertEquals(View.GONE, v<View>(R.id.loading_container).visibility)
        // The toast text must be exactly offline.
        assertEquals("offline", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun textIsAddedAndEditedThroughTheDialog() {
        // Opens preset 1, the default, as the canvas.
        start()
        addText("Hello")
        assertTrue(editor.isSelectedText())
        assertEquals("Hello", editor.selectedValue)
        assertEquals(View.VISIBLE, v<View>(R.id.selected_group).visibility)
        // At least one pure black pixel shows that the new text was drawn.
        assertTrue(pixels(shot()).count { it == Color.BLACK } > 0)
        // With text selected, btn_save reopens the text dialog already holding the current text.
        v<View>(R.id.btn_save).performClick()
        textDialog("World", expect = "Hello")
        v<View>(R.id.btn_save).performClick()
        // Saving an empty entry does not replace the text: when the text is picked again below it
        // still reads World.
        textDialog("", expect = "World")
        // The command itself holds the text: clear the selection and pick it again
        tap(cx, cy)
        // With nothing selected, selectedValue reads as an empty string.
        assertEquals("", editor.selectedValue)
        tap(cx, cy)
        assertEquals("World", editor.selectedValue)
    }

    @Test
    fun shapesAndStickerAreAdded() {
        start()
        // The baseline is the count of near-black pixels (each channel below 60) on the empty
        // canvas.
        val blank = dark(shot())
        // Each of the 8 style entries is added, checked, then removed. Matching the baseline count
        // afterwards proves the removal left nothing behind.
        for (i in 0 until 8) {
            tool(1)
            v<LinearLayout>(R.id.styles_container).getChildAt(i).performClick()
            main.idle()
            assertEquals(View.VISIBLE, v<View>(R.id.selected_group).visibility)
            assertFalse(editor.isSelectedText())
            // A selected shape offers 3 tool entries.
            assertEquals(3, v<RecyclerView>(R.id.re_tool_box).adapter!!.itemCount)
            // The shape must add more than 1000 dark pixels.
            assertTrue("shape $i", dark(shot()) > blank + 1000)
            v<View>(R.id.btn_remove).performClick()
            settle()
            assertEquals(blank, dark(shot()))
        }
        v<View>(R.id.btn_add_pic).performClick()
        pick(picture(1200, 2400, Color.RED))
        waitFor { v<View>(R.id.selected_group).visibility == View.VISIBLE }
        settle()
        assertEquals(300, sel.width) // sampled down to a quarter
        // The sticker's url resolves under the storage.dir system property and must name a
        // non-empty file.
        assertTrue(File(System.getProperty("storage.dir"), sel.url).length() > 0)
        val b = shot()
        assertEquals(Color.RED, b.getPixel(cx.toInt(), cy.toInt()))
        // A pixel 200 px right of the centre is not red, so the sticker covers the centre but not
        // that far out.
        assertFalse(b.getPixel(cx.toInt() + 200, cy.toInt()) == Color.RED)
    }

    @Test
    fun toolBoxReachesTheSelection() {
        start()
        addText("สวัสดี")
        // Thai text limits the font list to fonts whose code is th; English text below limits it
        // to en.
        assertEquals(Fonts.values().count { it.code() == "th" }, v<RecyclerView>(R.id.fonts_re_view).adapter!!.itemCount)
        addText("Hello")
        val fonts = v<RecyclerView>(R.id.fonts_re_view)
        assertEquals(Fonts.values().count { it.code() == "en" }, fonts.adapter!!.itemCount)
        // changes asserts that the action altered the frame's rendering.
        changes { fonts.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.font_type).performClick() }
        assertEquals(Fonts.values().first { it.code() == "en" }.createFont().resource, sel.typeface)
        // For selected text the panels checked are: 1 text colour and opacity, 2 stroke, 3
        // background, 4 size and width, 5 rotation, 6 alignment.
        tool(1)
        changes { assertEquals(swatch(2), sel.textColor) }
        // The slider's 0 to 100 value maps to 0 to 255: for example, 40 gives 40 / 100 * 255 =
        // 102.
        changes { assertEquals((slide(R.id.stroke_slider, 0.4f) / 100 * 255).toInt(), sel.textAlpha) }
        tool(2)
        changes { assertEquals(swatch(4), sel.strokeColor) }
        changes { assertEquals(slide(R.id.stroke_slider, 0.5f), sel.strokeWidth, 0f) }
        tool(3)
        // This line is outside changes, so only the stored colour is checked, not a change in the
        // rendering.
        assertEquals(swatch(3), sel.backgroundColor)
        changes { assertEquals((slide(R.id.stroke_slider, 0.8f) / 100 * 255).toInt(), sel.textBackgroundAlpha) }
        tool(4)
        changes { assertEquals(AndroidUtils.sp(slide(R.id.font_slider, 0.2f)), sel.fontSize, 0.01f) }
        changes { assertEquals(slide(R.id.width_slider, 0.1f).toInt(), sel.width) }
        tool(5)
        changes { assertEquals(slide(R.id.slider_rotation, 0.7f), sel.rotation, 0f) }
        // The snapshot lets the loop below prove that reopening panels 5 down to 1 pushes no
        // slider or swatch value back into the selection.
        val shown = sel.copy()
        for (i in 5 downTo 1) tool(i)
        assertEquals("opening the panels keeps the values", shown, sel)
        tool(6)
        changes { v<View>(R.id.align_right).performClick() }
        // align_right stores textAlign 2.
        assertEquals(2, sel.textAlign)
        changes { v<View>(R.id.align_base_line).performClick() }
        // align_base_line resets rotation to 0.
        assertEquals(0f, sel.rotation, 0f)

        tap(20f, 20f) // off the text: nothing selected
        // After a shape is added, the open panel sets its background colour and opacity. Tool 1
        // then holds alignment and tool 2 rotation.
        addShape(0)
        changes { assertEquals(swatch(2), sel.backgroundColor) }
        changes { assertEquals((slide(R.id.stroke_slider, 0.3f) / 100 * 255).toInt(), sel.backgroundAlpha) }
        tool(1)
        changes { v<View>(R.id.align_left).performClick() }
        // align_left puts the shape's x at 0.
        assertEquals(0f, sel.x, 0f)
        tool(2)
        changes { assertEquals(slide(R.id.slider_rotation, 0.3f), sel.rotation, 0f) }

        v<View>(R.id.btn_remove).performClick()
        settle()
        // With nothing selected, the panel acts on the layer. Its opacity is stored as the slider
        // value itself, not scaled to 255.
        changes { assertEquals(swatch(3), editor.layerBackgroundColor) }
        changes { assertEquals(slide(R.id.stroke_slider, 0.5f), editor.layerAlpha, 0f) }
    }

    @Test
    fun selectionMovesScalesRotatesAndOrders() {
        start()
        addShape(0)
        // The shape is selected when added, so the first tap on it deselects and the second
        // selects it again.
        tap(cx, cy)
        assertEquals(View.GONE, v<View>(R.id.selected_group).visibility)
        tap(cx, cy)
        assertEquals(View.VISIBLE, v<View>(R.id.selected_group).visibility)
        val x = sel.x
        drag(cx, cy, 60f, 40f)
        assertEquals(x + 60, sel.x, 0.5f)
        // The drag starts 305 px right of and below the top-left corner. Resizing grows width and
        // height while scale stays 1.
        drag(sel.x + 305, sel.y + 305, 80f, 80f) // the bottom handle resizes a rectangle
        assertTrue(sel.width > 350 && sel.height > 350 && sel.scale == 1f)
        // The centre is captured after the resize and is reused for the pinch, the rotation and
        // the pixel probes.
        val (mx, my) = sel.x + sel.width / 2 to sel.y + sel.height / 2
        // The fingers start 400 px apart and end 400 + 2 * 20 * 6 = 640 px apart, a 1.6 ratio,
        // hence scale above 1.3.
        fingers(6) { i -> floatArrayOf(mx - 200 - 20 * i, my, mx + 200 + 20 * i, my) }
        assertTrue(sel.scale > 1.3f)
        // ring turns the finger pair 5 degrees per step, so 6 steps give 30 degrees.
        fingers(6) { i -> ring(mx, my, 5.0 * i) }
        assertEquals(30f, sel.rotation, 0.5f)

        v<View>(R.id.btn_lock).performClick()
        main.idle()
        assertTrue(sel.isLock)
        // Icons are compared by constantState, which drawables loaded from the same resource
        // share.
        assertEquals(icon(R.drawable.ic_action_lock), lockIcon())
        drag(mx, my, 50f, 0f)
        // While locked, the drag must leave the centre exactly where it was.
        assertEquals(mx, sel.x + sel.width / 2, 0f)
        v<View>(R.id.btn_lock).performClick()
        main.idle()
        assertEquals(icon(R.drawable.ic_action_unlock), lockIcon())

        v<View>(R.id.btn_copy).performClick()
        settle()
        assertEquals(View.VISIBLE, v<View>(R.id.style_group).visibility)
        // swatch(2) recolours the new copy, which sits on top of the black original at the centre.
        val copy = swatch(2)
        assertEquals(copy, shot().getPixel(mx.toInt(), my.toInt()))
        // Moving the copy one layer down shows the original's black; moving it up shows the copy
        // again.
        v<View>(R.id.btn_layer_prev).performClick()
        assertEquals(Color.BLACK, shot().getPixel(mx.toInt(), my.toInt()))
        v<View>(R.id.btn_layer_next).performClick()
        assertEquals(copy, shot().getPixel(mx.toInt(), my.toInt()))
        v<View>(R.id.btn_remove).performClick()
        settle()
        assertEquals(View.GONE, v<View>(R.id.selected_group).visibility)
        assertEquals(Color.BLACK, shot().getPixel(mx.toInt(), my.toInt()))

        // For a circle, the corner drag raises scale and leaves width at 300.
        addShape(3) // a circle scales from its handles
        drag(sel.x - 5, sel.y - 5, -60f, -60f)
        assertTrue(sel.scale > 1.2f && sel.width == 300)
    }

    @Test
    fun saveWritesPngAndOpensGallery() {
        start()
        addShape(0)
        // With a shape selected, btn_save writes the canvas instead of opening the text dialog.
        v<View>(R.id.btn_save).performClick()
        settle()
        // single() requires exactly one file in the external files dir, named with digits and
        // .png.
        val saved = a.getExternalFilesDir(null)!!.listFiles()!!.single()
        assertTrue(saved.name.matches(Regex("\\d+\\.png")))
        val png = saved.inputStream().use(BitmapFactory::decodeStream)
        // The PNG has the frame's pixel width, with the shape's black at its centre and white at
        // the corner.
        assertEquals(frame.width, png.width)
        assertEquals(Color.BLACK, png.getPixel(png.width / 2, png.height / 2))
        assertEquals(Color.WHITE, png.getPixel(5, 5))
        assertTrue(a.isFinishing)
        val next = shadowOf(a).nextStartedActivity
        // The editor finishes itself and starts the gallery with the saving flag set.
        assertTrue(GalleryIntent(next).isSaving())
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java, next).setup().get()
        val preview = gallery.findViewById<PhotoPreviewFrame>(R.id.preview_frame)
        // The preview's file is filled in later, so it is polled before the comparison.
        waitFor { preview.file != null }
        assertEquals(saved, preview.file)
    }

    /**
     * Settles once after creation and once after the preset click, so the canvas is sized before
     * any test step.
     */
    private fun start(preset: Int? = 1) {
        val intent = EditorIntent(RuntimeEnvironment.getApplication())
        a = Robolectric.buildActivity(EditorActivity::class.java, intent).setup().get()
        settle()
        preset?.let {
            v<RecyclerView>(R.id.chooser_container).findViewHolderForAdapterPosition(it)!!.itemView.performClick()
            settle()
        }
    }

    /**
     * Advances the looper clock by 400 ms, running delayed work due within that time as well as
     * work due now.
     */
    private fun settle() = main.idleFor(Duration.ofMillis(400))

    private fun <T : View> v(id: Int): T = a.findViewById(id)

    /**
     * The scroll comes first because findViewHolderForAdapterPosition returns null for a position
     * not laid out, and the !! would then throw.
     */
    private fun tool(i: Int) {
        v<RecyclerView>(R.id.re_tool_box).scrollToPosition(i)
        settle()
        v<RecyclerView>(R.id.re_tool_box).findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        settle()
    }

    private fun addText(text: String) {
        // txt_text opens the text dialog with an empty field, which textDialog checks.
        v<View>(R.id.txt_text).performClick()
        textDialog(text, expect = "")
    }

    private fun addShape(i: Int) {
        tool(1)
        v<LinearLayout>(R.id.styles_container).getChildAt(i).performClick()
        settle()
    }

    private fun textDialog(value: String, expect: String) {
        // The idle lets the dialog's fragment transaction commit, so the lookup by tag finds it.
        main.idle()
        val dialog = a.supportFragmentManager.findFragmentByTag(TextDialogFragment.TAG) as DialogFragment
        val edit = dialog.requireView().findViewById<EditText>(R.id.edit_text)
        assertEquals(expect, edit.text.toString())
        edit.setText(value)
        dialog.requireView().findViewById<View>(R.id.btn_save).performClick()
        settle()
    }

    /** Clicks the i-th colour showing in the open panel and gives that colour. */
    private fun swatch(i: Int): Int {
        // getChildAt counts visible children, not adapter positions, so i must be on screen.
        val item = v<RecyclerView>(R.id.color_container).getChildAt(i)
        val color = (item.findViewById<View>(R.id.color_view).background as ColorDrawable).color
        item.performClick()
        main.idle()
        return color
    }

    /** Touches the open panel's slider at a fraction of its width and gives its new value. */
    private fun slide(id: Int, at: Float): Float {
        val s = v<Slider>(id)
        val old = s.value
        touch(s, ACTION_DOWN, s.width * at, s.height / 2f)
        touch(s, ACTION_UP, s.width * at, s.height / 2f)
        main.idle()
        // The value must differ from before, so a touch landing on the slider's current position
        // cannot pass unnoticed.
        assertTrue(s.value != old)
        return s.value
    }

    private fun changes(action: () -> Unit) {
        // The two renderings are compared with sameAs, so any pixel difference counts as a change.
        val before = shot()
        action()
        main.idle()
        assertFalse("nothing changed on the frame", before.sameAs(shot()))
    }

    /**
     * Drawing runs the view's draw pass, which touch, tap, drag and fingers also trigger around
     * their events.
     */
    private fun shot(view: View = frame): Bitmap =
        Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

    /**
     * Pixels are read row by row with a stride equal to the width, so index y * width + x is pixel
     * (x, y).
     */
    private fun pixels(b: Bitmap) = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }

    private fun dark(b: Bitmap) = pixels(b).count { Color.red(it) < 60 && Color.green(it) < 60 && Color.blue(it) < 60 }

    private fun lockIcon() = v<TextView>(R.id.btn_lock).compoundDrawables[0].constantState

    private fun icon(res: Int) = ContextCompat.getDrawable(a, res)!!.constantState

    private fun picture(w: Int, h: Int, color: Int): Uri {
        // The FileProvider is reset, then registered again under the same authority that
        // getUriForFile uses below; the two strings must match.
        resetFileProvider()
        Robolectric.buildContentProvider(FileProvider::class.java)
            .create(ProviderInfo().apply { authority = "com.belberix.textstyles.provider"; grantUriPermissions = true })
        // The nanoTime suffix gives each call its own file.
        val file = File(a.cacheDir, "picked-${System.nanoTime()}.png")
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return FileProvider.getUriForFile(a, "com.belberix.textstyles.provider", file)
    }

    /** Answers the picture picker the activity started with [uri]. */
    private fun pick(uri: Uri) {
        val started = shadowOf(a).nextStartedActivity
        val inner = started.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_GET_CONTENT, inner.action)
        assertEquals("image/*", inner.type)
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, Intent().setData(uri))
    }

    private fun waitFor(done: () -> Boolean) {
        // The deadline is 10 s of wall time. Each pass sleeps 20 ms and advances the looper 20 ms,
        // so both other threads and posted work move forward.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
            main.idleFor(Duration.ofMillis(20))
        }
    }

    /**
     * Set on ACTION_DOWN and reused by every later event, so all events of a gesture share one
     * down time.
     */
    private var downTime = 0L

    /** One touch event, pointers given as x, y pairs; the frame is drawn after each, as on a device. */
    private fun touch(view: View, action: Int, vararg xy: Float) {
        if (action == ACTION_DOWN) downTime = SystemClock.uptimeMillis()
        // Pointers are x, y pairs; each gets its index as its id.
        val n = xy.size / 2
        val props = Array(n) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(n) { MotionEvent.PointerCoords().apply { x = xy[2 * it]; y = xy[2 * it + 1]; pressure = 1f; size = 1f } }
        // The arguments after the coordinates are meta state 0, button state 0, precision 1 in
        // both axes, device 0, edge flags 0, touchscreen source and flags 0.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, n, props, coords,
            0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0))
        if (view === frame) shot()
    }

    private fun tap(x: Float, y: Float) {
        shot()
        touch(frame, ACTION_DOWN, x, y)
        touch(frame, ACTION_UP, x, y)
        settle()
    }

    private fun drag(x: Float, y: Float, dx: Float, dy: Float) {
        shot()
        touch(frame, ACTION_DOWN, x, y)
        // The pointer moves in five equal steps: with dx 60, x advances by 12, 24, 36, 48 and 60.
        for (i in 1..5) touch(frame, ACTION_MOVE, x + dx * i / 5, y + dy * i / 5)
        touch(frame, ACTION_UP, x + dx, y + dy)
        settle()
    }

    private fun ring(x: Float, y: Float, degrees: Double): FloatArray {
        val r = Math.toRadians(degrees)
        // The two points lie 200 px either side of the centre along the given angle. At 0 degrees
        // they match the pinch's first frame, mx - 200 and mx + 200.
        return floatArrayOf(x - 200 * cos(r).toFloat(), y - 200 * sin(r).toFloat(), x + 200 * cos(r).toFloat(), y + 200 * sin(r).toFloat())
    }

    /** Two fingers down at at(0), moved through at(0..steps), lifted. */
    private fun fingers(steps: Int, at: (Int) -> FloatArray) {
        // Pointer index 1 is shifted into POINTER_DOWN and POINTER_UP so those events name the
        // second finger.
        val shift = MotionEvent.ACTION_POINTER_INDEX_SHIFT
        shot()
        touch(frame, ACTION_DOWN, at(0)[0], at(0)[1])
        touch(frame, MotionEvent.ACTION_POINTER_DOWN or (1 shl shift), *at(0))
        // The loop starts at step 0, repeating the start position once before moving.
        for (i in 0..steps) touch(frame, ACTION_MOVE, *at(i))
        touch(frame, MotionEvent.ACTION_POINTER_UP or (1 shl shift), *at(steps))
        touch(frame, ACTION_UP, at(steps)[0], at(steps)[1])
        settle()
    }
}
