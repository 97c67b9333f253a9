/*
 * Runs an image through a choice of GL filter shaders and captures the result as a Bitmap.
 * addFilter builds filter instances once per Filters key and keeps them in shaders; usedFilters
 * picks the active one, which the shader property resolves. Work that needs the GL thread, such as
 * switching filters or uploading the texture, is queued with runOnDraw and drained at the start of
 * onDraw. The update methods change parameters only when the active filter has the matching type.
 * saveImage arms a capture and saveFilterImage performs it, reporting back on the main thread.
 */
package com.belberix.texteditor.editor

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLException
import android.os.Handler
import android.os.Looper
import com.belberix.texteditor.editor.filter.BlackWhiteFilter
import com.belberix.texteditor.editor.filter.BlurFilter
import com.belberix.texteditor.editor.filter.EditorFilter
import com.belberix.texteditor.editor.filter.HaftToneFilter
import com.belberix.texteditor.editor.filter.PixelationFilter
import com.belberix.texteditor.editor.filter.SaturationFilter
import com.belberix.texteditor.editor.filter.SepiaFilter
import com.belberix.texteditor.editor.utils.Filters
import com.belberix.texteditor.editor.utils.ShaderUtils
import com.belberix.texteditor.editor.utils.TextureUtils
import com.belberix.texteditor.widget.GlFilterFrame.ScaleType
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.IntBuffer
import java.util.HashMap
import java.util.LinkedList
import java.util.Queue
import javax.microedition.khronos.opengles.GL10
import kotlin.math.abs

class Model(val renderer: ShaderRenderer = ShaderRenderer()) {
    /**
     * Creates a filter for a key only on the first request, so later calls keep the existing
     * instance and its parameter settings; NORMAL and TRANSFORMATION both get a plain
     * EditorFilter.
     */
    fun addFilter(filters: Filters) {
        if (!shaders.containsKey(filters)) {
            shaders[filters] = when (filters) {
                Filters.GRAY_SCALE -> BlackWhiteFilter()
                Filters.CONTRAST -> HaftToneFilter()
                Filters.VIGNETTE -> SaturationFilter()
                Filters.PIXEL -> PixelationFilter()
                Filters.BLUR -> BlurFilter()
                Filters.SEPIA -> SepiaFilter()
                Filters.NORMAL, Filters.TRANSFORMATION -> EditorFilter()
            }
        }
    }

    private var listener: OnSaveImageListener? = null
    /**
     * Deferred to the draw thread because shader setup and glUseProgram need the current GL
     * context; the switch takes effect on the next onDraw.
     */
    fun useFilter(filters: Filters) {
        runOnDraw {
            this.usedFilters = filters
            this.shader.ifNeedInit()
            GLES20.glUseProgram(this.shader.program)
        }
    }

    /**
     * Resolved from usedFilters on every read, so a filter switch changes what every method below
     * acts on.
     */
    private val shader: EditorFilter
        get() {
            return shaders.get(usedFilters)
                ?: EditorFilter()
        }

    internal var glTextureId: Int = -1
    var viewWidth: Int = 1
    var viewHeight: Int = 1

    var imageWidth: Int = 1
    var imageHeight: Int = 1

    var scaleType: ScaleType = ScaleType.FIT_CENTER


    /**
     * Dimensions are recorded at once on the caller's thread, while the texture upload waits for
     * the next onDraw; until then glTextureId stays -1.
     */
    fun setImageBitmap(bitmap: Bitmap) {
        this.imageWidth = bitmap.width
        this.imageHeight = bitmap.height
        runOnDraw {
            glTextureId = ShaderUtils.loadTexture(bitmap)
        }
    }


    private val onRunDraws = LinkedList<Runnable>()

    /**
     * Runs and removes tasks in insertion order while holding the queue lock, so a task added from
     * another thread during a drain waits and runs in a later frame.
     */
    private fun runPrepare(queue: Queue<Runnable>) {
        synchronized(queue) {
            while (!queue.isEmpty()) {
                queue.poll().run()
            }
        }
    }

    private fun runOnDraw(runnable: Runnable) {
        synchronized(onRunDraws) { onRunDraws.add(runnable) }
    }


    /**
     * Pending tasks run first, so a filter switch or texture upload queued earlier already applies
     * to this frame.
     */
    fun onDraw() {
        runPrepare(onRunDraws)
        shader.onDraw(glTextureId, glCubeBuffer, glTextureBuffer)
    }

    fun onSurfaceChanged(width: Int, height: Int) {
        GLES20.glUseProgram(shader.program)
        shader.onSurfaceChanged(width, height)

        viewWidth = width
        viewHeight = height
    }

    fun onSurfaceCreate() {
        shader.ifNeedInit()
    }

    /**
     * Four bytes per float; native byte order and position 0 let GL read the vertices from the
     * start of the direct buffer.
     */
    private val glCubeBuffer = ByteBuffer.allocateDirect(VERTICES.size * 4)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer().apply {
            put(VERTICES)
            position(0)
        }

    private val glTextureBuffer = ByteBuffer.allocateDirect(TextureUtils.TEXTURE_COOR.size * 4)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer().apply {
            put(TextureUtils.TEXTURE_COOR)
            position(0)
        }

    var usedFilters = Filters.NORMAL
    private val shaders = HashMap<Filters, EditorFilter>()

    /**
     * Runs after every property initializer above, so the renderer receives a model whose buffers,
     * queue and filter map already exist.
     */
    init {
        renderer.attach(this)

    }

    /**
     * Returns at once unless saveImage has set a listener, and clears the listener at the end, so
     * each saveImage call yields at most one capture.
     */
    fun saveFilterImage(dx: Int, dy: Int, width: Int, height: Int) {
        listener?.let { listener ->
            Handler(Looper.getMainLooper()).post { listener.onSaveImageStart() }
            val pixelCount = width * height
            val intBuffer: IntArray = IntArray(pixelCount)
            val data: IntArray = IntArray(pixelCount)

            val buffer = IntBuffer.wrap(intBuffer)
            buffer.position(0)
            try {
                GLES20.glReadPixels(
                    dx,
                    dy,
                    width,
                    height,
                    GL10.GL_RGBA,
                    GL10.GL_UNSIGNED_BYTE,
                    buffer
                )
                // flip rows vertically and swap the red and blue channels
                for (i in 0 until height) {
                    for (j in 0 until width) {
                        val index = i * width + j
                        val rgba: Int = intBuffer.get(index)
                        // GL rows run bottom-up, so row i lands at height - i - 1: with height 3,
                        // row 0 becomes row 2. On a little-endian device a red pixel reads as
                        // 0xFF0000FF. The mask keeps 0xFF000000, the left shift adds 0x00FF0000,
                        // and the right shift adds 0, which gives ARGB 0xFFFF0000.
                        data[(height - i - 1) * width + j] =
                            rgba and -0xff0100 or (rgba shl 16 and 0x00ff0000) or (rgba shr 16 and 0x000000ff)
                    }
                }

            } catch (e: GLException) {
                // After a GL error, data keeps its zero fill, so a fully transparent bitmap is
                // still delivered.
                e.printStackTrace()
            }
            val bitmap: Bitmap = Bitmap.createBitmap(data, width, height, Bitmap.Config.ARGB_8888)
            // The callback uses the captured local listener, so clearing the field below does not
            // affect it.
            Handler(Looper.getMainLooper()).post { listener.onSaveImageCompleted(bitmap) }

            this.listener = null
        }
    }

    interface OnSaveImageListener {
        fun onSaveImageStart()

        fun onSaveImageCompleted(bitmap: Bitmap)

    }

    /**
     * Only stores the listener; the capture happens the next time saveFilterImage is called.
     */
    fun saveImage(listener: OnSaveImageListener) {
        this.listener = listener
    }

    /**
     * Maps diff to diff / 100, clamped to MIN_SAT..MAX_SAT: diff 250 gives 2.5, while diff 700
     * gives 7 and is clamped to 5.33.
     */
    fun updateSaturation(diff: Float) {
        val speed = 100.0f
        val s = shader
        if (s is SaturationFilter) {
            s.setSaturation(Math.max(Math.min(MAX_SAT, diff / speed), MIN_SAT))
        }
    }

    /**
     * diff must be nonzero. A positive start moves the aspect ratio up from MIN_TONE and resets
     * the fractional pixel: start 50, diff 100 gives 1.66 + 1.33 / 100 * 50 = 2.325. Otherwise the
     * fractional pixel moves from 0.03 toward 0.015: start -50 gives 0.03 - 0.015 / 100 * 50 =
     * 0.0225.
     */
    fun updateTune(start: Float, diff: Float) {
        val s = shader
        if (s is HaftToneFilter) {
            if (start > 0) {
                s.setAspectRatio(MIN_TONE + (((MAX_TONE - MIN_TONE)) / diff) * start)
                s.setFractionalPixel(MIN_PIXEL)
            } else {
                s.setFractionalPixel(MIN_PIXEL + (MAX_PIXEL - MIN_PIXEL) / diff * abs(start))
                s.setAspectRatio(MIN_TONE)
            }
        }
    }

    /**
     * A positive start moves start from 0.25 toward 0.99 (start 50, diff 100 gives 0.62) and keeps
     * center at 0.05. Otherwise center is the absolute value of 0.05 + 0.34 / diff * start, so
     * start -50 gives |0.05 - 0.17| = 0.12.
     */
    fun updateBalance(start: Float, diff: Float) {
        val s = shader
        if (s is BlackWhiteFilter) {
            if (start > 0) {
                s.setStart(MIN_BALANCE_START + ((MAX_BALANCE_START - MIN_BALANCE_START) / diff) * start)
                s.setCenter(MIN_BALANCE_CENTER)
            } else {
                s.setCenter(
                    abs(
                        MIN_BALANCE_CENTER + ((MAX_BALANCE_CENTER - MIN_BALANCE_CENTER) / diff) * start
                    )
                )
                s.setStart(MIN_BALANCE_START)
            }
        }
    }

    /**
     * Applies to whichever filter is active, using the same factor on both axes.
     */
    fun updateScale(scaleFactor: Float) {
        shader.setScale(scaleFactor, scaleFactor)
    }

    /**
     * Pixel size grows linearly from 15, so distance 100 gives 15 + 27 = 42.
     */
    fun updatePixel(distance: Float) {
        val s = shader
        if (s is PixelationFilter) {
            s.updatePixel(15f + distance * 0.27f)
        }
    }


    /**
     * Endpoints for the interpolation and clamping in the update methods above.
     */
    companion object {
        const val MAX_PIXEL = 0.015f
        const val MIN_PIXEL = 0.03f
        const val MAX_BALANCE_CENTER = 0.39f
        const val MIN_BALANCE_CENTER = 0.05f
        const val MAX_BALANCE_START = 0.99f
        const val MIN_BALANCE_START = 0.25f
        const val MAX_TONE = 2.99f
        const val MIN_TONE = 1.66f
        const val MAX_SAT = 5.33f
        const val MIN_SAT = -5.99f

        /**
         * Full-view quad in clip space, two floats per corner, ordered bottom-left, bottom-right,
         * top-left, top-right.
         */
        private val VERTICES = floatArrayOf(
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f
        )
    }
}
