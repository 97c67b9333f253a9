/*
 * Hosts a GLSurfaceView from gl_frame_layout and resizes that surface to fit a bitmap under a fit
 * or crop rule. Each constructor inflates the layout and records the frame's size on the first
 * layout change only. initSurface configures the surface with a model and stores the scale mode.
 * requestRender resizes the surface for a given bitmap before asking for a frame, or only asks for
 * a frame when no bitmap is passed.
 */
package com.belberix.texteditor.widget

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.belberix.texteditor.R
import com.belberix.texteditor.editor.Model
import com.belberix.texteditor.editor.utils.initSurface
import kotlin.math.min
import kotlin.math.roundToInt

class GlFilterFrame : FrameLayout {
    enum class ScaleType{
        FIT_CENTER,
        CENTER_CROP
    }
    /**
     * Stays 0 until the first layout. A bitmap passed before then gets scale 0 in both modes, so
     * the surface is sized 0x0.
     */
    private var vwidth = 0
    private var vheight = 0
    private var scaleType = ScaleType.FIT_CENTER
    constructor(context: Context) : super(context) {
       inflate(getContext(), R.layout.gl_frame_layout, this)
        addOnLayoutChangeListener(object : OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                // The listener removes itself so it fires once. Later changes to the frame's size
                // do not update vwidth and vheight.
                v.removeOnLayoutChangeListener(this)
                vwidth = v.width
                vheight = v.height
            }
        })
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(getContext(), R.layout.gl_frame_layout, this)
        addOnLayoutChangeListener(object : OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                v.removeOnLayoutChangeListener(this)
                vwidth = v.width
                vheight = v.height
            }
        })
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(getContext(), R.layout.gl_frame_layout, this)
        addOnLayoutChangeListener(object : OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                v.removeOnLayoutChangeListener(this)
                vwidth = v.width
                vheight = v.height
            }
        })
    }

    /**
     * Sets the mode used by later requestRender calls. A bitmap passed before this call is sized
     * with the default FIT_CENTER.
     */
    fun initSurface(model: Model, scaleType: ScaleType){
        val surface = findViewById<GLSurfaceView>(R.id.gl_surface)
        surface.initSurface(model)
        this@GlFilterFrame.scaleType = scaleType
    }

    fun requestRender(src: Bitmap? = null){
        if(src != null) {
            val scale = when(scaleType){
                ScaleType.FIT_CENTER -> {
                    // A bitmap that already fits is never enlarged. For example, 400x300 in an
                    // 800x600 frame keeps scale 1, while 1600x600 gets min(0.5, 1.0) = 0.5 and
                    // becomes 800x300.
                    if(src.width <= vwidth && src.height <= vheight)
                    1f
                    else
                        min(vwidth/src.width.toFloat(), vheight/src.height.toFloat())
                }
                ScaleType.CENTER_CROP -> {
                    // Cross-multiplying compares aspect ratios without dividing. A 2000x1000
                    // bitmap in a 500x500 frame is wider, so scale = 500/1000 = 0.5. That gives
                    // 1000x500 and overflows the width, as cropping intends.
                    if(src.width * vheight > vwidth * src.height)
                        vheight/src.height.toFloat()
                    else
                        vwidth/src.width.toFloat()
                }
            }
            // Rounding keeps the size within a pixel of the exact scaled size. The FIT_CENTER case
            // can still exceed the frame by up to one pixel.
            val nwidth = (src.width * scale).roundToInt()
            val nheight = (src.height * scale).roundToInt()
            // resize the surface to the scaled bitmap size
            val surface = findViewById<GLSurfaceView>(R.id.gl_surface)
            // The cast assumes the surface's parent gives it FrameLayout layout params;
            // reassigning the params makes the layout pick up the new size.
            val params = surface.layoutParams as LayoutParams
            params.width = nwidth
            params.height = nheight
            surface.layoutParams = params
        }
        // Runs whether or not a bitmap was passed, so calling with no argument redraws at the
        // current surface size.
        findViewById<GLSurfaceView>(R.id.gl_surface).requestRender()
    }
}
