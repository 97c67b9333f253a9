/*
 * Inflates a rotation panel without attaching it, so callers add getRoot() to their own hierarchy.
 * Its slider forwards each value change to an OnRotationChangeListener and echoes the value,
 * truncated to an integer, in a text view.
 */
package com.belberix.texteditor.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.belberix.texteditor.R
import com.belberix.texteditor.widget.entity.Command
import com.google.android.material.slider.Slider

class RotationLayout(context: Context, container: ViewGroup) {

    private val root: View
    private var slider: Slider

    private var listener: OnRotationChangeListener? = null

    private val txtValue: TextView

    init {
        root = LayoutInflater.from(context).inflate(R.layout.style_rotation, container, false)

        slider = root.findViewById(R.id.slider_rotation)
        txtValue = root.findViewById(R.id.btn_rotation_right)

        // Material Slider runs this for programmatic changes too, so setupEntity also notifies the
        // listener; a value of 45.7 is shown as 45.
        slider.addOnChangeListener { _, value, fromUser ->
            listener?.onRotationChange(value)
            txtValue.text = value.toInt().toString()
        }
    }

    fun getRoot() = root

    fun getSlider() = slider

    /**
     * The change listener stays on the slider found in init; a slider passed here gets none from
     * this class.
     */
    fun setSlider(slider: Slider) {
        this.slider = slider
    }

    fun setupEntity(command: Command?) {
        command?.let {
            slider.value = command.flex.rotation
        }
    }

    fun setOnRotationChangeListener(listener: OnRotationChangeListener) {
        this.listener = listener
    }

    interface OnRotationChangeListener {
        fun onRotationChange(value: Float)
    }
}
