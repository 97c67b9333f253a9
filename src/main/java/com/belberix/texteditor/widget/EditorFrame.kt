/*
 * Wraps a FlexFrame found by id and forwards editing calls to it, while sizing that frame to fit
 * the content inside this view's measured bounds. The first layout pass stores this view's size in
 * viewWidth and viewHeight. requestSize, setup and requestRender later read those values inside
 * posted runnables to compute a scale that keeps the content's aspect ratio, then resize the
 * FlexFrame and record the scaled size in imageWidth and imageHeight. saveToBitmap draws the
 * FlexFrame into a bitmap of that recorded size, so one of the sizing calls has to run first.
 * Selection changes in the FlexFrame update selectedValue and are passed on to the registered
 * OnTextStyleListener.
 */
package com.belberix.texteditor.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.core.view.updateLayoutParams

import com.belberix.texteditor.R
import com.belberix.texteditor.entity.Flex
import com.belberix.texteditor.entity.StyleInfo
import com.belberix.texteditor.widget.entity.Command
import com.belberix.texteditor.widget.entity.FlexEntity

import kotlin.math.roundToInt

class EditorFrame : FrameLayout {
    constructor(context: Context, attr : AttributeSet?) : super(context, attr) {
        inflate(context, R.layout.saving_frame, this)
        // The listener removes itself on its first call, so viewWidth and viewHeight keep the size
        // from the first layout only; later resizes of this view do not update them.
        addOnLayoutChangeListener(object : OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                v.removeOnLayoutChangeListener(this)

                viewWidth = v.width
                viewHeight = v.height
            }
        })
        findViewById<FlexFrame>(R.id.styles_frame).setOnSelectionChangeListener(object : FlexFrame.OnSelectionListener {
            override fun onSelected(command: Command?, hasLayers: Boolean) {
                // An empty string, not null, means no selected text, whether command is null or
                // carries no flex text.
                selectedValue = command?.flex?.text ?: ""
                onTextStyleListener?.onStyleClick(command, hasLayers)
            }
        })
    }

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.saving_frame, this)
        addOnLayoutChangeListener(object : OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                v.removeOnLayoutChangeListener(this)

                viewWidth = v.width
                viewHeight = v.height
            }
        })
        findViewById<FlexFrame>(R.id.styles_frame).setOnSelectionChangeListener(object : FlexFrame.OnSelectionListener {
            override fun onSelected(command: Command?, hasLayers: Boolean) {
                selectedValue = command?.flex?.text ?: ""
                onTextStyleListener?.onStyleClick(command, hasLayers)
            }
        })
    }

    /**
     * Keyed by child view id; saveToBitmap removes any direct child whose id is a key here.
     */
    private val views = hashMapOf<Int, StyleInfo>()

    private var onTextStyleListener : OnTextStyleListener? = null
    /**
     * Holds the text of the current selection; it changes on every selection callback and on
     * updateSelectedTextValue.
     */
    var selectedValue = ""

    fun setOnStyleClickListener(textStyleListener : OnTextStyleListener) {
        this.onTextStyleListener = textStyleListener
    }

    /**
     * Needs positive imageWidth and imageHeight, so requestSize, setup or requestRender must have
     * run after layout; Bitmap.createBitmap throws IllegalArgumentException for a zero size. The
     * output is the scaled on-screen size, not the original content size.
     */
    fun saveToBitmap() : Bitmap {
        findViewById<FlexFrame>(R.id.styles_frame).clearSelection()
        val bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        findViewById<FlexFrame>(R.id.styles_frame).draw(canvas)

        for (i in 0 ..childCount) {
            val child = getChildAt(i) ?: continue

            if (views.containsKey(child.id)) {
                removeView(child)
            }
        }

        return bitmap
    }

    fun addStyleText(value : String) {
        findViewById<FlexFrame>(R.id.styles_frame).addTextStyle(value)
    }

    fun lockSelectedStyle() {
        findViewById<FlexFrame>(R.id.styles_frame).setLockSelection()
    }

    fun setTextStyleBackgroundColor(colorInt : Int) {
        findViewById<FlexFrame>(R.id.styles_frame).updateBackgroundColor(colorInt)
    }

    fun setTextStyleColor(colorInt: Int) {
        findViewById<FlexFrame>(R.id.styles_frame).updateSelectedTextColor(colorInt)
    }

    /**
     * A null typeface is ignored, and the current one stays as it is.
     */
    fun setTextStyleTypeFace(typefaceInt: Int?) {
        typefaceInt?.let {
            findViewById<FlexFrame>(R.id.styles_frame).updateTypeFace(it)
        }
    }

    fun setTextStyleWidth(width : Int) {
        findViewById<FlexFrame>(R.id.styles_frame).updateSelectedWidth(width)
    }

    fun updateSelectedFontSize(fontSize : Float) {
        findViewById<FlexFrame>(R.id.styles_frame).updateFontSize(fontSize)
    }

    fun requestRender(bitmap: Bitmap? = null) {
        // Runs after a 100 ms delay on the FlexFrame's thread, so the scale uses whatever
        // viewWidth and viewHeight hold at that moment; with a null bitmap the runnable does
        // nothing.
        findViewById<FlexFrame>(R.id.styles_frame).postDelayed({
            bitmap?.apply {
                // Fit the bitmap inside the measured view while keeping its aspect ratio
                val maxAspectWidth = viewWidth.toFloat() / width
                val maxAspectHeight = viewHeight.toFloat() / height
                // The smaller ratio makes the limiting side fill the view: in a 1080×1500 view a
                // 2000×1000 bitmap gives ratios 0.54 and 1.5, so aspect is 0.54 and the frame
                // becomes 1080×540.
                val aspect = minOf(maxAspectWidth, maxAspectHeight)
                val aspectWidth = (width * aspect).roundToInt()
                val aspectHeight = (height * aspect).roundToInt()

                findViewById<FlexFrame>(R.id.styles_frame).updateLayoutParams {
                    this.width = aspectWidth
                    this.height = aspectHeight
                }

                findViewById<FlexFrame>(R.id.styles_frame).setBackgroundImage(bitmap)
                imageWidth = aspectWidth
                imageHeight = aspectHeight
            }
        }, 100)
    }

    /**
     * Scaled on-screen size of the content, set by every sizing call and used by saveToBitmap as
     * the bitmap size.
     */
    private var imageWidth : Int = 0
    private var imageHeight : Int = 0
    private var flexWidth = 0
    private var flexHeight = 0

    fun updateSelectedTextValue(value: String) {
        selectedValue = value
        findViewById<FlexFrame>(R.id.styles_frame).updateSelectedText(value)
    }

    fun alignDegree() {
        findViewById<FlexFrame>(R.id.styles_frame).setBaseAlign()
    }

    fun setStyleAlign(align: Int) {
        findViewById<FlexFrame>(R.id.styles_frame).setAlign(align)
    }

    fun addStickerImage(sticker: Bitmap) {
        findViewById<FlexFrame>(R.id.styles_frame).addImage(sticker)
    }

    fun removeSelectedStyle() {
        findViewById<FlexFrame>(R.id.styles_frame).removeSelection()
    }

    fun updateSelectedTextAlpha(alpha: Float) {
        findViewById<FlexFrame>(R.id.styles_frame).updateSelectedTextOpacity(alpha)
    }

    /**
     * Filled once by the first layout callback; until then they are 0, which makes every computed
     * aspect and scaled size 0.
     */
    private var viewWidth = 0
    private var viewHeight = 0
    fun updateContentAlpha(value: Float) {
        findViewById<FlexFrame>(R.id.styles_frame).updateBackgroundAlpha(value)
    }

    fun addStyle(command: Command) {
        findViewById<FlexFrame>(R.id.styles_frame).addEntity(command)
    }

    fun isSelectedText(): Boolean {
        return findViewById<FlexFrame>(R.id.styles_frame).isSelectedText()
    }

    fun selectedStyleToBack() {
        findViewById<FlexFrame>(R.id.styles_frame).selectedStyleToBack()
    }

    fun selectedStyleToFront() {
        findViewById<FlexFrame>(R.id.styles_frame).selectedStyleToFront()
    }

    fun setStrokeColor(color: Int) {
        findViewById<FlexFrame>(R.id.styles_frame).setStrokeColor(color)
    }

    fun setStrokeWidth(width : Float) {
        findViewById<FlexFrame>(R.id.styles_frame).setStrokeWidth(width)
    }

    /**
     * The setter pushes each new value straight to the FlexFrame, so assigning it, as requestSize
     * and setup do, updates the layer at once.
     */
    var layerBackgroundColor : Int = Color.WHITE
        set(value) {
            field = value
            findViewById<FlexFrame>(R.id.styles_frame).setLayerColor(value)
        }
    var layerAlpha : Float = 100f
        set(value) {
            field = value
            findViewById<FlexFrame>(R.id.styles_frame).setLayerAlpha(value)
        }

    fun updateSelectedRotation(rotation : Float) {
        findViewById<FlexFrame>(R.id.styles_frame).updateRotation(rotation)
    }

    fun requestSize(width : Int, height : Int) {
        // post defers the work until the messages already queued on the FlexFrame's thread have
        // run.
        findViewById<FlexFrame>(R.id.styles_frame).post {
            flexWidth = width
            flexHeight = height
            val maxAspectWidth = viewWidth.toFloat() / width
            val maxAspectHeight = viewHeight.toFloat() / height
            val aspect = minOf(maxAspectWidth, maxAspectHeight)
            val aspectWidth = (width * aspect).roundToInt()
            val aspectHeight = (height * aspect).roundToInt()

            findViewById<FlexFrame>(R.id.styles_frame).updateLayoutParams {
                this.width = aspectWidth
                this.height = aspectHeight
            }
            imageWidth = aspectWidth
            imageHeight = aspectHeight
            // A new canvas always starts with layer opacity 100 and a white background, replacing
            // earlier layer settings.
            layerAlpha = 100f
            layerBackgroundColor = Color.WHITE
        }
    }

    fun copySelected() {
        findViewById<FlexFrame>(R.id.styles_frame).copySelectedStyle()
    }

    /**
     * Restores saved content with the same fit-to-view scale as requestSize, computed from flex's
     * size; every entity is rescaled by it through updateAspect before the list goes to the
     * FlexFrame.
     */
    fun setup(flex: Flex, entity: List<FlexEntity>) {
        findViewById<FlexFrame>(R.id.styles_frame).post {
            flexWidth = flex.width
            flexHeight = flex.height
            val maxAspectWidth = viewWidth.toFloat() / flex.width
            val maxAspectHeight = viewHeight.toFloat() / flex.height
            val aspect = minOf(maxAspectWidth, maxAspectHeight)
            val aspectWidth = (flex.width * aspect).roundToInt()
            val aspectHeight = (flex.height * aspect).roundToInt()

            entity.forEach {
                it.updateAspect(aspect)
            }

            findViewById<FlexFrame>(R.id.styles_frame).updateLayoutParams {
                this.width = aspectWidth
                this.height = aspectHeight
            }
            imageWidth = aspectWidth
            imageHeight = aspectHeight

            findViewById<FlexFrame>(R.id.styles_frame).setup(entity)

            // Layer settings come from the saved flex and are applied after the entities are set
            // up.
            layerAlpha = flex.layerAlpha
            layerBackgroundColor = flex.background
        }
    }

    /**
     * Both parameters have defaults, so callers may omit them; this frame always forwards both
     * values it gets from the FlexFrame's selection callback.
     */
    interface OnTextStyleListener {
        fun onStyleClick(command: Command? = null, hasLayers : Boolean = false)
    }
}
