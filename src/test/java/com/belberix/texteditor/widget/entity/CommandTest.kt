/*
 * Checks the Command classes by drawing them onto a white 1080x1080 bitmap at xhdpi. The tests
 * cover hit tests and corner handles, the limits on translation, scale and rotation and the lock,
 * scaling and resizing by handle, text layout and stroke, copies, aspect changes, star geometry,
 * and the file names Files.saveToStorage gives. Geometry is redrawn after every change, because
 * the hit and handle checks are made against what was last drawn. Koin is stopped after each test
 * so its global context does not carry over into the next.
 */
package com.belberix.texteditor.widget.entity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.view.MotionEvent
import com.belberix.texteditor.Entity
import com.belberix.texteditor.feature.editor.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.math.cos
import kotlin.math.sin

/** The rules the editor's jobs rest on: hit tests, handles, gestures, text layout and aspect. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
class CommandTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * A fresh white bitmap on each call, so the pixel checks see only this command's ink.
     */
    private fun draw(c: Command) = Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888).also {
        it.eraseColor(Color.WHITE)
        c.onDraw(Canvas(it))
    }

    /**
     * The handle checks take a MotionEvent rather than a point, so each probe is a MOVE event at
     * (x, y).
     */
    private fun at(x: Float, y: Float) = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0)

    /**
     * A 200x100 box with corners (100, 100) and (300, 200), drawn once so its bounds exist before
     * any hit test.
     */
    private fun box() = RectangleCommand(FlexEntity(x = 100f, y = 100f, width = 200, height = 100)).also { draw(it) }

    @Test
    fun hitTestFollowsTheDrawnBoxWithMargin() {
        val r = box()
        assertSame(r, r.containSelected(PointF(150f, 150f)))
        // (75, 150) lies 25 px left of the edge and still hits, while (65, 150) lies 35 px left
        // and misses, so the margin here is between 25 and 35 px.
        assertSame(r, r.containSelected(PointF(75f, 150f)))
        assertNull(r.containSelected(PointF(65f, 150f)))
        r.flex.rotation = 90f // now 100 wide and 200 high around (200, 150)
        draw(r)
        // After the quarter turn the box spans x 150..250 and y 50..250: (200, 40) is 10 px above
        // it and hits, while (115, 150) is 35 px left of it and misses.
        assertSame(r, r.containSelected(PointF(200f, 40f)))
        assertNull(r.containSelected(PointF(115f, 150f)))
        r.flex.rotation = 0f
        r.flex.scale = 2f // 400 x 200 around (200, 150)
        draw(r)
        // At scale 2 the box spans x 0..400 and y 100..200: (420, 150) is 20 px outside and hits,
        // while (200, 15) is 85 px above and misses.
        assertSame(r, r.containSelected(PointF(420f, 150f)))
        assertNull(r.containSelected(PointF(200f, 15f)))
    }

    @Test
    fun handlesSitOnTheCorners() {
        val r = box()
        // The bottom handle sits at corner (300, 200), so (310, 210) hits and (380, 210) misses;
        // the top handle sits at (100, 100) and the right handle at (300, 100).
        assertTrue(r.containHandleBottom(at(310f, 210f)))
        assertFalse(r.containHandleBottom(at(380f, 210f)))
        assertFalse(r.containHandleTop(at(310f, 210f)))
        assertTrue(r.containHandleTop(at(100f, 100f)))
        assertTrue(r.containHandleRight(at(300f, 100f)))
    }

    @Test
    fun moveScaleRotateAndLock() {
        val c = CommandStyle()
        c.postTranslate(10f, 5f)
        // postScale multiplies: 1 × 2 gives 2, then 2 × 8 = 16 is over the limit of 14 and 2 ×
        // 0.01 is under the minimum, so both are refused and scale stays 2.
        c.postScale(2f)
        c.postScale(8f) // 16 is past 14: refused
        assertEquals(2f, c.flex.scale)
        c.postScale(0.01f) // under the least scale: refused
        assertEquals(2f, c.flex.scale)
        // Rotation accumulates and wraps, so 350 + 20 = 370 is stored as 10.
        c.updateRotation(350f)
        c.updateRotation(20f)
        assertEquals(10f, c.flex.rotation)
        c.flex.isLock = true
        c.postTranslate(10f, 5f)
        c.postScale(2f)
        c.updateRotation(20f)
        assertEquals(listOf(10f, 5f, 2f, 10f), c.flex.run { listOf(x, y, scale, rotation) })
        // The lock is still set, yet updateScale applies and adds 1 to the scale of 2, giving 3.
        c.updateScale(1f)
        assertEquals(3f, c.flex.scale)
    }

    @Test
    fun handlesScaleOrResize() {
        // Drawn 100x100 at the origin; the bottom handle at (200, 200) is twice as far from the
        // top-left corner, so scale becomes 2.
        val s = CommandStyle(FlexEntity(width = 100, height = 100)).also { draw(it) }
        s.updateScaleBottom(200f, 200f) // twice as far from the top-left corner
        assertEquals(2f, s.flex.scale, 0.001f)
        val r = RectangleCommand(FlexEntity(width = 100, height = 100)).also { draw(it) }
        // Dragging the bottom-right handle to (150, 100) gives a width of 150, and the height is
        // expected to be 111, not the drag's y of 100.
        r.updateResizeBottom(150f, 100f)
        assertEquals(150, r.flex.width)
        assertEquals(111, r.flex.height)
        val t = RectangleCommand(FlexEntity(width = 100, height = 100)).also { draw(it) }
        t.updateResizeTop(-50f, 0f) // the bottom-right corner stays
        // The top-left corner moves to (-50, -11) while the size grows to 150x111, so x + width
        // and y + height both stay at 100.
        assertEquals(listOf(-50f, -11f, 150, 111), t.flex.run { listOf(x, y, width, height) })
        assertEquals(100f, t.flex.x + t.flex.width)
    }

    @Test
    fun textLayoutFollowsWidthSizeAlignmentAndStroke() {
        val t = TextCommand(FlexEntity(text = "one two three four five six", fontSize = 40f, width = 1000))
        // After attach on 1080x1080 the text is centred: x = (1080 − 1000) / 2 = 40 and y = (1080
        // − height) / 2.
        t.updateFontSize()
        t.attach(1080, 1080)
        val oneLine = t.flex.height
        assertEquals((1080 - 1000) / 2f, t.flex.x)
        assertEquals((1080 - oneLine) / 2f, t.flex.y)
        // Narrowing to 200 wraps the text onto more than two line heights; doubling the font to 80
        // then goes past four.
        t.updateStyleWidth(200)
        assertTrue(t.flex.height > 2 * oneLine)
        t.flex.fontSize = 80f
        t.updateFontSize()
        assertTrue(t.flex.height > 4 * oneLine)
        t.updateStyleWidth(1000)
        // A single short word makes the first column holding pure black ink show the alignment: 1
        // puts it left, 0 centre and 2 right.
        t.updateSelectedValue("one")
        fun inkLeft() = draw(t).let { b -> (0 until b.width).first { x -> (0 until b.height).any { b.getPixel(x, it) == Color.BLACK } } }
        t.updateTextAlignment(1)
        val left = inkLeft()
        t.updateTextAlignment(0)
        val centre = inkLeft()
        t.updateTextAlignment(2)
        assertTrue(left < centre && centre < inkLeft())
        t.setStrokeColor(Color.RED) // a colour with no width gets one that draws
        assertEquals(4f, t.flex.strokeWidth)
        fun red() = draw(t).let { b -> IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) } }
            .any { it == Color.RED }
        // At a width of 10 some pixel is exactly red; at 3 none is.
        t.updateStrokeWidth(10f)
        assertTrue(red())
        t.updateStrokeWidth(3f)
        assertFalse(red())
    }

    @Test
    fun copyDrawsWhatTheOriginalDraws() {
        // A solid red picture, so the image command has something to draw.
        val picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val originals = listOf(OutlineRectangle(), HeartCommand(), CommandStyle(), ImageCommand().apply { bitmap = picture },
            TextCommand(FlexEntity(text = "copy", fontSize = 40f)).apply { updateFontSize() })
        for (c in originals) {
            c.attach(1080, 1080)
            // Each command is attached before drawing, then its drawing and its copySelf's drawing
            // are compared pixel by pixel, with the class name as the failure message.
            assertTrue(c.javaClass.simpleName, draw(c).sameAs(draw(c.copySelf())))
        }
    }

    @Test
    fun applyAspectScalesPresetsAndUpdateAspectCompounds() {
        val e = Entity.getInGramStory()
        // A preset holding a rectangle and a text command; applyAspect(0.5, 0.25) is expected to
        // give the numbers below.
        val (rect, text) = e.src
        val font = text.flex.fontSize
        e.applyAspect(0.5f, 0.25f)
        assertEquals(listOf(10, 480, 200f), rect.flex.run { listOf(width, height, x) })
        assertEquals(listOf(960, 540, 480), text.flex.run { listOf(width, canvasWidth, canvasHeight) })
        assertEquals(font / 2, text.flex.fontSize)
        // The text is recentred in its new 540x480 canvas: x = (540 − 960) / 2 = −210 and y = (480
        // − height) / 2.
        assertEquals((540 - 960) / 2f, text.flex.x)
        assertEquals((480 - text.flex.height) / 2f, text.flex.y)

        val f = FlexEntity(width = 301, height = 100, x = 10f, y = 20f, pivotX = 4f, fontSize = 30f, strokeWidth = 6f, rotation = 45f, scale = 2f)
        // The sizes, positions, pivot, font and stroke are all halved and truncated (301 becomes
        // 150), rotation and scale are kept, and aspectRation records 0.5.
        f.updateAspect(0.5f)
        assertEquals(FlexEntity(width = 150, height = 50, x = 5f, y = 10f, pivotX = 2f, fontSize = 15f, strokeWidth = 3f,
            rotation = 45f, scale = 2f, aspectRation = 0.5f), f)
        // A second call halves again, 150 to 75, so factors compound instead of applying to the
        // first size.
        f.updateAspect(0.5f)
        assertEquals(75, f.width)
    }

    @Test
    fun starsHaveTheirPointsEvenlySpaced() {
        // Filled 120 px out from the centre at each tip's angle, empty where an inner corner is
        fun filled(c: Command, degrees: Double) = draw(c).getPixel(
            (150 + 120 * cos(Math.toRadians(degrees))).toInt(), (150 + 120 * sin(Math.toRadians(degrees))).toInt()) == Color.BLACK
        // Sampled 120 px from (150, 150): the first star has tips 72° apart, and Star2 has tips
        // 60° apart with an inner corner between them at 150°.
        val star = StarCommand(FlexEntity(backgroundColor = Color.BLACK))
        assertEquals(listOf(true, true, false), listOf(72.0, 144.0, 180.0).map { filled(star, it) })
        val star2 = Star2Command(FlexEntity(backgroundColor = Color.BLACK))
        assertEquals(listOf(true, true, false), listOf(120.0, 180.0, 150.0).map { filled(star2, it) })
    }

    @Test
    fun saveToStorageNamesByTheFifthOfASecond() {
        val dir = File(RuntimeEnvironment.getApplication().cacheDir, "saved").apply { mkdirs() }
        // Names are expected to be currentTimeMillis / 200; taking a reading before and after the
        // saves keeps the check independent of timing.
        val from = System.currentTimeMillis() / 200
        Files.saveToStorage(dir, Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888))
        Files.saveToStorage(dir, Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888))
        val to = System.currentTimeMillis() / 200
        val files = dir.listFiles()!!
        assertTrue(files.all { it.name.removeSuffix(".png").toLong() in from..to })
        // Two saves within the same fifth of a second share a name, so the test only requires that
        // the 40-wide bitmap is present.
        assertTrue(files.any { it.inputStream().use(BitmapFactory::decodeStream).width == 40 })
    }
}
