/*
 * Lets the user drag across the preview to adjust a filter and see it re-rendered. On the first
 * layout of the filter container, it adds and selects Filters.VIGNETTE on the shared editor and
 * renders the bitmap once. initController inflates a control bar and sends every touch on the
 * preview to its HorizontalFactorView. It sets the drag limit to half the container width after
 * layout. On each scroll it resizes the left or right value bar, then passes the total distance to
 * editor.updateSaturation and requests a new render.
 */
package com.belberix.texteditor.feature.saturation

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

/**
 * 饱和度调整效果
 */
class SaturationFilterActivity : FilterActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<FrameLayout>(R.id.filter_container).addOnLayoutChangeListener(object : View.OnLayoutChangeListener{
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // The listener removes itself first, so the filter is added and the first render
                // requested only once rather than on every later layout change.
                v.removeOnLayoutChangeListener(this)
                with(editor){
                    addFilter(Filters.VIGNETTE)
                    useFilter(Filters.VIGNETTE)
                }
                findViewById<GlFilterFrame>(R.id.editor_filter).requestRender(bitmap)

            }
        })
        initController()
    }

    private fun initController() {
        // Inflated with attachToRoot false so the style container's layout params apply; the view
        // is added to that container at the end of this method.
        var controlView: View = LayoutInflater.from(this).inflate(R.layout.saturation_control, findViewById<LinearLayout>(R.id.style_container), false)

        // Captured by the listeners below; it stays 0 until the container's first layout, so
        // scrolls before then clamp every bar width to 0.
        var maxDistance = 0f
        findViewById<GlFilterFrame>(R.id.editor_filter).setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                // Touches anywhere on the preview drive the handle; returning true consumes them,
                // so the preview view handles none itself.
                controlView.findViewById<HorizontalFactorView>(R.id.control_handle).onTouchEvent(event)
                return true
            }
        })
        findViewById<LinearLayout>(R.id.container).addOnLayoutChangeListener(object : View.OnLayoutChangeListener{
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                v.removeOnLayoutChangeListener(this)
                // Half the width lets the handle travel from the centre to either edge; for
                // example, a 1080 px container gives a limit of 540.
                maxDistance = v.width / 2f
                controlView.findViewById<HorizontalFactorView>(R.id.control_handle).setMaxDistance(maxDistance)
            }
        })

        controlView.findViewById<HorizontalFactorView>(R.id.control_handle).setOnScrollListener(object : HorizontalFactorView.OnScrollingListener{
            override fun onScroll(distance: Float, totalDistance: Float) {
                // Clamped to [-maxDistance, maxDistance], then truncated toward zero; with a limit
                // of 540, a total of 700.8 gives 540 and -12.9 gives -12.
                val totalDistanceInt = Math.max(-maxDistance, Math.min(totalDistance, maxDistance)).toInt()
                if(totalDistanceInt > 0){
                    val rightLayoutParams = controlView.findViewById<View>(R.id.right_value).layoutParams
                    rightLayoutParams.width = totalDistanceInt
                    controlView.findViewById<View>(R.id.right_value).layoutParams = rightLayoutParams
                    controlView.findViewById<View>(R.id.left_value).updateLayoutParams { width = 0 }
                }else if(totalDistanceInt != 0){
                    val leftLayoutParams = controlView.findViewById<View>(R.id.left_value).layoutParams
                    leftLayoutParams.width = Math.abs(totalDistanceInt)
                    controlView.findViewById<View>(R.id.left_value).layoutParams = leftLayoutParams
                    controlView.findViewById<View>(R.id.right_value).updateLayoutParams { width = 0 }
                }
                // The unclamped total goes to the editor, not the clamped value used to size the
                // bars.
                editor.updateSaturation(totalDistance)
                findViewById<GlFilterFrame>(R.id.editor_filter).requestRender()
            }

            override fun onScrollStart() {

            }

            override fun onScrollEnd() {

            }
        })

        findViewById<LinearLayout>(R.id.style_container).addView(controlView)
    }

}
