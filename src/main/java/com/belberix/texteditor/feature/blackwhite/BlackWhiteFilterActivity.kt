/*
 * Previews the GRAY_SCALE filter on the editor's image and turns horizontal drags into a signed
 * balance. The filter is installed once filter_container is first laid out. initController builds
 * a control row whose HorizontalFactorView also takes touches from the preview. Half of
 * container's width becomes maxDistance, which the scroll callback shares to size one of two bars,
 * pass the balance and its range to the editor, and re-render.
 */
package com.belberix.texteditor.feature.blackwhite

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

class BlackWhiteFilterActivity : FilterActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<FrameLayout>(R.id.filter_container).addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // Runs only on the first layout, so GRAY_SCALE is added and selected once before
                // the bitmap is rendered.
                view.removeOnLayoutChangeListener(this)
                editor.apply {
                    addFilter(Filters.GRAY_SCALE)
                    useFilter(Filters.GRAY_SCALE)
                }
                findViewById<GlFilterFrame>(R.id.editor_filter).requestRender(bitmap)
            }
        })
        initController()
    }

    private fun initController() {
        // Reuses the saturation_control row, built unattached and added to style_container at the
        // end of this method.
        val view = LayoutInflater.from(this).inflate(R.layout.saturation_control, findViewById<LinearLayout>(R.id.style_container), false)

        // Zero until container's first layout; until then every bar width clamps to 0 and
        // updateBalance receives a zero range.
        var maxDistance : Float = 0f

        // Touches on the preview drive the factor handle
        findViewById<GlFilterFrame>(R.id.editor_filter).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // Drags on the preview are replayed on the handle, and returning true consumes all
                // of them.
                view.findViewById<HorizontalFactorView>(R.id.control_handle).onTouchEvent(event)
                return true
            }
        })

        findViewById<LinearLayout>(R.id.container).addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                v.removeOnLayoutChangeListener(this)
                // Half the container width, e.g. 1080 px gives 540, bounds both the handle and the
                // bars.
                maxDistance = v.width / 2f
                view.findViewById<HorizontalFactorView>(R.id.control_handle).setMaxDistance(maxDistance)
            }
        })

        view.findViewById<HorizontalFactorView>(R.id.control_handle).setOnScrollListener(object : HorizontalFactorView.OnScrollingListener {
            override fun onScrollStart() { }

            override fun onScrollEnd() { }

            override fun onScroll(distance: Float, totalDistance: Float) {
                // finalParam lies in [-maxDistance, maxDistance]; its sign picks the bar, e.g.
                // -200 widens left_value to 200 px.
                val finalParam = max(-maxDistance, min(totalDistance, maxDistance)).toInt()
                // A positive value shows only right_value; the negative branch mirrors this for
                // left_value.
                if (finalParam > 0) {
                    val rightValue = view.findViewById<View>(R.id.right_value)
                    var params = rightValue.layoutParams
                    params.width = finalParam
                    rightValue.layoutParams = params
                    view.findViewById<View>(R.id.left_value).updateLayoutParams { width = 0 }
                } else if (finalParam != 0) {
                    val leftValue = view.findViewById<View>(R.id.left_value)
                    var params = leftValue.layoutParams
                    params.width = abs(finalParam)
                    leftValue.layoutParams = params
                    view.findViewById<View>(R.id.right_value).updateLayoutParams { width = 0 }
                }
                // Unlike the bar widths, the balance gets the signed, unclamped distance together
                // with maxDistance as its range.
                editor.updateBalance(totalDistance, maxDistance)
                // Redraws the current image with the updated balance.
                findViewById<GlFilterFrame>(R.id.editor_filter).requestRender()
            }
        })

        findViewById<LinearLayout>(R.id.style_container).addView(view)
    }
}
