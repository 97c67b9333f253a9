/*
 * Previews the PIXEL filter on the editor's image and turns horizontal drags into the pixel
 * setting. The filter is installed once filter_container is first laid out. initController builds
 * a control row whose HorizontalFactorView also receives touches from the preview. Half of
 * container's width becomes maxDistance, which the scroll callback reads to size one of two bars,
 * update the editor and re-render.
 */
package com.belberix.texteditor.feature

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.updateLayoutParams
import com.belberix.texteditor.R
import com.belberix.texteditor.editor.FilterActivity
import com.belberix.texteditor.editor.utils.Filters
import com.belberix.texteditor.widget.GlFilterFrame
import com.belberix.texteditor.widget.HorizontalFactorView
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class PixelFilterActivity : FilterActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<FrameLayout>(R.id.filter_container).addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // Removing the listener on its first call makes the filter set-up run once;
                // otherwise each later relayout would call addFilter and useFilter again.
                view.removeOnLayoutChangeListener(this)
                editor.apply {
                    addFilter(Filters.PIXEL)
                    useFilter(Filters.PIXEL)
                }
                // Renders the activity's bitmap with the just-selected filter; later scrolls
                // redraw by calling requestRender() with no argument.
                findViewById<GlFilterFrame>(R.id.editor_filter).requestRender(bitmap)
            }
        })
        initController()
    }

    private fun initController() {
        // Inflated with attachToRoot false so it takes style_container's layout params, and added
        // to it only at the end of this method.
        val view = LayoutInflater.from(this).inflate(R.layout.saturation_control, findViewById<LinearLayout>(R.id.style_container), false)

        // This stays 0 until container is laid out; onScroll clamps to ±maxDistance, so scrolls
        // before then leave both bars unchanged.
        var maxDistance : Float = 0f

        // Touches on the preview drive the factor handle
        findViewById<GlFilterFrame>(R.id.editor_filter).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // Forwarding here lets drags anywhere on the preview move the handle, and
                // returning true claims every touch for it.
                view.findViewById<HorizontalFactorView>(R.id.control_handle).onTouchEvent(event)
                return true
            }
        })

        findViewById<LinearLayout>(R.id.container).addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // One-shot, so maxDistance comes from the first layout only, e.g. a 1080 px wide
                // container gives 540.
                v.removeOnLayoutChangeListener(this)
                maxDistance = v.width / 2f
                view.findViewById<HorizontalFactorView>(R.id.control_handle).setMaxDistance(maxDistance)
            }
        })

        view.findViewById<HorizontalFactorView>(R.id.control_handle).setOnScrollListener(object : HorizontalFactorView.OnScrollingListener {
            override fun onScrollStart() { }

            override fun onScrollEnd() { }

            override fun onScroll(distance: Float, totalDistance: Float) {
                // Clamp to [-maxDistance, maxDistance]: 700 sets right_value to 540, -200 sets
                // left_value to 200; zero resizes neither.
                val finalParam = max(-maxDistance, min(totalDistance, maxDistance)).toInt()
                if (finalParam > 0) {
                    val rightValue = view.findViewById<View>(R.id.right_value)
                    var params = rightValue.layoutParams
                    params.width = finalParam
                    rightValue.layoutParams = params
                    // Zeroing the opposite bar keeps only one side visible when a drag crosses the
                    // centre.
                    view.findViewById<View>(R.id.left_value).updateLayoutParams { width = 0 }
                } else if (finalParam != 0) {
                    val leftValue = view.findViewById<View>(R.id.left_value)
                    var params = leftValue.layoutParams
                    params.width = abs(finalParam)
                    leftValue.layoutParams = params
                    view.findViewById<View>(R.id.right_value).updateLayoutParams { width = 0 }
                }
                // The pixel setting gets the unclamped magnitude, so 700 passes 700 while the bar
                // stops at 540, and -200 and 200 give the same value.
                editor.updatePixel(abs(totalDistance))
                findViewById<GlFilterFrame>(R.id.editor_filter).requestRender()
            }
        })

        findViewById<LinearLayout>(R.id.style_container).addView(view)
    }
}
