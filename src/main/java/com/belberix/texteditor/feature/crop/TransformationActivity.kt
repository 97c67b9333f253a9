/*
 * Sets up a scale screen. The transformation filter is selected at creation, and the bitmap is
 * rendered after the first layout. A horizontal drag handle from the saturation_control layout
 * sets the scale. Touches on the GL frame are passed to that handle. Each scroll clamps the total
 * drag to half the container's width, sizes one of two value bars, updates the editor scale and
 * asks for a new render.
 */
package com.belberix.texteditor.feature.crop

import android.os.Bundle
import android.view.LayoutInflater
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

class TransformationActivity : FilterActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        editor.apply {
            addFilter(Filters.TRANSFORMATION)
            useFilter(Filters.TRANSFORMATION)
        }
        // As on the other screens, the render waits for the container's first layout, so the
        // surface takes the photo's fitted size.
        findViewById<FrameLayout>(R.id.filter_container).addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                v.removeOnLayoutChangeListener(this)
                findViewById<GlFilterFrame>(R.id.editor_filter).requestRender(bitmap)
            }
        })
        initController()
    }

    /**
     * The control is inflated with attachToRoot false, so style_container supplies its layout
     * params without adding it. It is added only at the end, after all listeners are wired.
     */
    private fun initController() {
        val controller = LayoutInflater
            .from(this)
            .inflate(
                R.layout.saturation_control,
                findViewById<LinearLayout>(R.id.style_container),
                false
            )

        // Shared by the layout listener, which sets it, and the scroll listener, which reads it.
        // It stays 0 until the container's first layout.
        var maxDistance = 0F
        // Returning true consumes the down event, so the frame keeps getting the rest of the
        // gesture. The whole gesture is replayed into the handle.
        findViewById<GlFilterFrame>(R.id.editor_filter).setOnTouchListener { view, event ->
            controller.findViewById<HorizontalFactorView>(R.id.control_handle).onTouchEvent(event)
            true
        }

        findViewById<LinearLayout>(R.id.container).addOnLayoutChangeListener(object :
            View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                v.removeOnLayoutChangeListener(this)
                // Half the container width is the largest drag in either direction. For example, a
                // container 1080 px wide gives 540.
                maxDistance = v.width / 2F
                controller.findViewById<HorizontalFactorView>(R.id.control_handle)
                    .setMaxDistance(maxDistance)
            }
        })
        controller.findViewById<HorizontalFactorView>(R.id.control_handle)
            .setOnScrollListener(object : HorizontalFactorView.OnScrollingListener {
                override fun onScroll(distance: Float, totalDistance: Float) {
                    // Clamps totalDistance to [-maxDistance, maxDistance], e.g. with maxDistance
                    // 540, 700 becomes 540 and -700 becomes -540.
                    val deltaValue = max(-maxDistance, min(totalDistance, maxDistance))

                    // The sign picks which bar grows. A delta of 300 makes right_value 300 px wide
                    // and left_value 0. A delta of -300 does the reverse. toInt truncates, so any
                    // delta between -1 and 1 lands in the zero branch and leaves both bars as they
                    // were.
                    when {
                        deltaValue.toInt() > 0 -> {
                            controller.findViewById<View>(R.id.right_value).apply {
                                val lp = layoutParams
                                lp.width = deltaValue.toInt()
                                layoutParams = lp
                            }
                            controller.findViewById<View>(R.id.left_value).updateLayoutParams { width = 0 }
                        }
                        deltaValue.toInt() == 0 -> {

                        }
                        else -> {
                            controller.findViewById<View>(R.id.left_value).apply {
                                val lp = layoutParams
                                lp.width = abs(deltaValue).toInt()
                                layoutParams = lp
                            }
                            controller.findViewById<View>(R.id.right_value).updateLayoutParams { width = 0 }
                        }
                    }
                    // From half size at -maxDistance to 1.5 times at maxDistance.
                    editor.updateScale(1f + deltaValue / (2 * maxDistance))
                    findViewById<GlFilterFrame>(R.id.editor_filter).requestRender()
                }

                override fun onScrollStart() {

                }

                override fun onScrollEnd() {

                }
            })
        findViewById<LinearLayout>(R.id.style_container).addView(controller)
    }
}
