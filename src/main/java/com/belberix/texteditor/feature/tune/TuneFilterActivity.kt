/*
 * Adjusts image contrast by dragging across the preview. After the filter container's first
 * layout, it adds and selects Filters.CONTRAST on the shared editor and renders the bitmap once.
 * initController reuses the saturation_control bar and forwards all preview touches to its
 * HorizontalFactorView. The drag limit is set to half the container width once that is known. Each
 * scroll resizes the left or right value bar, passes the total distance and the limit to
 * editor.updateTune, and requests a redraw.
 */
package com.belberix.texteditor.feature.tune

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
 * 对比度调整效果
 */
class TuneFilterActivity : FilterActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<FrameLayout>(R.id.filter_container).addOnLayoutChangeListener(object : View.OnLayoutChangeListener{
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // The listener detaches itself, so the contrast filter is installed and the bitmap
                // rendered only on the first layout pass.
                v.removeOnLayoutChangeListener(this)
                with(editor){
                    addFilter(Filters.CONTRAST)
                    useFilter(Filters.CONTRAST)
                }
                findViewById<GlFilterFrame>(R.id.editor_filter).requestRender(bitmap)
            }
        })
        initController()
    }

    private fun initController() {
        // The same control layout as the saturation screen; it is not attached yet, and addView at
        // the end of this method places it.
        var controlView: View = LayoutInflater.from(this).inflate(R.layout.saturation_control, findViewById<LinearLayout>(R.id.style_container), false)

        // Shared by the layout and scroll listeners; before the container is measured it is 0, so
        // every bar width clamps to 0.
        var maxDistance = 0f
        findViewById<GlFilterFrame>(R.id.editor_filter).setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                // All preview touches go to the handle, and true is returned so the preview keeps
                // none of them.
                controlView.findViewById<HorizontalFactorView>(R.id.control_handle).onTouchEvent(event)
                return true
            }
        })
        findViewById<LinearLayout>(R.id.container).addOnLayoutChangeListener(object : View.OnLayoutChangeListener{
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                v.removeOnLayoutChangeListener(this)
                // For a 720 px wide container the limit is 360, one half-width on each side of
                // centre.
                maxDistance = v.width / 2f
                controlView.findViewById<HorizontalFactorView>(R.id.control_handle).setMaxDistance(maxDistance)
            }
        })

        controlView.findViewById<HorizontalFactorView>(R.id.control_handle).setOnScrollListener(object : HorizontalFactorView.OnScrollingListener{
            override fun onScroll(distance: Float, totalDistance: Float) {
                // Keeps the bar width within the limit; with a limit of 360, a total of -500.4
                // becomes -360 and 42.7 becomes 42.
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
                // Unlike the bars, the editor gets the unclamped total together with the limit.
                editor.updateTune(totalDistance, maxDistance)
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
