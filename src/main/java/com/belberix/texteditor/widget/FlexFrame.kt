/*
 * Keeps an ordered stack of drawable commands (text, shapes, images) on top of its inflated child
 * views and lets touch gestures select, move, resize, scale and rotate the selected one. Every
 * touch goes to four detectors: a single tap picks the topmost command under the finger, while the
 * move listener chooses between handle resizing and translating, and the handle flags hold that
 * choice until the finger lifts. The public editing methods act only on the selected command and
 * then redraw. Selection changes are reported to an OnSelectionListener. The stack can be rebuilt
 * from saved FlexEntity records by their type code, with images fetched through Glide, and saved
 * through the injected FlexModel.
 */
package com.belberix.texteditor.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.view.GestureDetectorCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.belberix.texteditor.Entity
import com.belberix.texteditor.R
import com.belberix.texteditor.entity.Flex
import com.belberix.texteditor.model.FlexModel
import com.belberix.texteditor.utils.AndroidUtils
import com.belberix.texteditor.utils.MoveGestureDetector
import com.belberix.texteditor.utils.RotateGestureDetector
import com.belberix.texteditor.utils.StorageUtils
import com.belberix.texteditor.widget.entity.Command
import com.belberix.texteditor.widget.entity.CommandStyle
import com.belberix.texteditor.widget.entity.FlexEntity
import com.belberix.texteditor.widget.entity.HeartCommand
import com.belberix.texteditor.widget.entity.ImageCommand
import com.belberix.texteditor.widget.entity.RectangleCommand
import com.belberix.texteditor.widget.entity.Star2Command
import com.belberix.texteditor.widget.entity.StarCommand
import com.belberix.texteditor.widget.entity.TextCommand
import com.belberix.texteditor.widget.entity.TriangleCommand
import com.google.android.gms.tasks.Task

import java.util.Collections

import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Implements KoinComponent so that FlexModel can be obtained with by inject() further down.
 */
class FlexFrame @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), KoinComponent {

    /**
     * Notified with the new selection and whether the stack holds more than one command.
     */
    private var selectionListener: OnSelectionListener? = null
    /**
     * At most one command is selected; null means nothing is selected and all editing methods do
     * nothing.
     */
    private var selectedCommand: Command? = null

    /**
     * Set once a drag starts translating the selection, so that the handles cannot take over
     * mid-drag; cleared on ACTION_UP.
     */
    internal var isMovingActive = false

    /**
     * Each flag marks which handle owns the current drag; the move listener keeps using the owning
     * handle even after the finger leaves it.
     */
    internal var isHandleTopActive = false
    internal var isHandleBottomActive = false
    internal var isHandleSizeActive = false

    /**
     * List order is stacking order: index 0 is drawn first and sits at the bottom, and hit testing
     * walks from the end.
     */
    private val commands = arrayListOf<Command>()

    internal lateinit var scaleGestureDetector: ScaleGestureDetector
    internal lateinit var moveGestureDetector: MoveGestureDetector
    internal lateinit var gestureDetectorCompat: GestureDetectorCompat
    internal lateinit var rotateGestureDetector: RotateGestureDetector

    /**
     * The detectors are created before the touch listener that feeds them, and inflating
     * flex_frame supplies the layer_frame and img_frame children used by the layer and background
     * setters.
     */
    init {
        scaleGestureDetector = ScaleGestureDetector(context, OnScaleListener())
        moveGestureDetector = MoveGestureDetector(context, OnMoveListener())
        gestureDetectorCompat = GestureDetectorCompat(context, TapsListener())
        rotateGestureDetector = RotateGestureDetector(context, OnRotationListener())
        // Each event goes to all four detectors, so a pinch can scale and rotate in the same
        // gesture.
        setOnTouchListener { v, event ->
            scaleGestureDetector.onTouchEvent(event)
            gestureDetectorCompat.onTouchEvent(event)
            moveGestureDetector.onTouchEvent(event)
            rotateGestureDetector.onTouchEvent(event)


            // Lifting the finger ends any drag mode, so the next gesture picks its mode afresh;
            // returning true consumes every event so the up event always arrives here.
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    isMovingActive = false
                    isHandleBottomActive = false
                    isHandleTopActive = false
                    isHandleSizeActive = false
                }
            }

            true
        }
        inflate(context, R.layout.flex_frame, this)
    }

    /**
     * Resolved lazily from Koin on first use in save or addImage.
     */
    private val model: FlexModel by inject()

    /**
     * Takes the entity's commands as they are: the selection is left unchanged and no images are
     * loaded, unlike the FlexEntity overload.
     */
    fun setup(entity: Entity) {
        commands.clear()
        commands.addAll(entity.src)
        invalidate()
    }

    /**
     * Entities are saved in list order, which preserves the stacking order. The measured size and
     * layer colour and alpha are saved alongside them. The returned task tells whether it saved.
     */
    fun save(bitmap: Bitmap): Task<Unit> {
        val src = arrayListOf<FlexEntity>()
        commands.forEach { command ->
            src.add(command.flex)
        }
        // measuredWidth and measuredHeight are 0 if the view has not been measured yet.
        val flex: Flex = Flex(width = measuredWidth,
            height = measuredHeight,
            background = layerBackground,
            layerAlpha = layerAlpha,
        )
        return model.saveFlex(bitmap, flex, flexes = src)
    }

    /**
     * Type codes map as 0 text, 1 rectangle, 2 star, 3 heart, 4 Star2, 5 triangle, 6 image, and
     * any other code becomes a plain CommandStyle. Text needs updateText to build its layout, and
     * images are added before their bitmap arrives so they keep their stack position.
     */
    fun setup(flexes: List<FlexEntity>) {
        commands.clear()
        selectedCommand = null
        for (flex in flexes) {
            val command = when (flex.type) {
                0 -> TextCommand(flex).also {
                    it.updateText()
                }
                1 -> RectangleCommand(flex)
                2 -> StarCommand(flex)
                3 -> HeartCommand(flex)
                4 -> Star2Command(flex)
                5 -> TriangleCommand(flex)
                6 -> {
                    val command = ImageCommand(flex)
                    loadImage(command)
                    command
                }
                else -> {
                    CommandStyle(flex)
                }
            }
            commands.add(command)
        }
        invalidate()
    }

    /**
     * The stored url is turned into a download address by StorageUtils; when the bitmap is ready
     * it is set on the command and the view redraws. onLoadCleared keeps the bitmap.
     */
    private fun loadImage(command: ImageCommand) {
        Glide.with(context)
            .asBitmap()
            .load(StorageUtils.getFirebaseUrl(command.flex.url))
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?,
                ) {
                    command.bitmap = resource
                    invalidate()
                }

                override fun onLoadCleared(placeholder: Drawable?) = Unit
            })
    }

    fun setOnSelectionChangeListener(listener: OnSelectionListener) {
        selectionListener = listener
    }

    /**
     * Creates a text command at 12sp, sized against the current measured view size, and makes it
     * the selection.
     */
    fun addTextStyle(value: String) {
        val params = layoutParams as ViewGroup.LayoutParams
        val fontSize = AndroidUtils.sp(12F)
        val style: TextCommand = TextCommand().apply {
            flex.text = value
            flex.fontSize = fontSize
            updateFontSize()
            attach(measuredWidth, measuredHeight)
        }
        // The previous selection must lose its flag before the new command replaces it.
        selectedCommand?.flex?.isSelected = false
        selectedCommand = style
        commands.add(selectedCommand!!)
        selectionListener?.onSelected(selectedCommand, commands.size > 1)
        // Assigning the layout params back requests a new layout pass.
        layoutParams = params
    }

    /**
     * The file name is the current time in milliseconds, and only that name is stored as url,
     * which the FlexEntity overload of setup later resolves. The bitmap is set directly, so no
     * download is needed.
     */
    fun addImage(bitmap: Bitmap) {
        val fileName: String = "${System.currentTimeMillis()}.png"
        model.upload(bitmap, fileName)
        val params = layoutParams as ViewGroup.LayoutParams
        val flexEntity = FlexEntity().apply {
            url = fileName
            width = bitmap.width
            height = bitmap.height
        }
        val style: ImageCommand = ImageCommand(flexEntity)
        style.bitmap = bitmap
        style.attach(measuredWidth, measuredHeight)
        style.flex.isSelected = true
        selectedCommand?.flex?.isSelected = false
        selectedCommand = style
        commands.add(selectedCommand!!)
        selectionListener?.onSelected(selectedCommand, commands.size > 1)
        layoutParams = params
    }

    /**
     * Drawn in onDraw through backgroundMatrix, which stays the identity because nothing in this
     * class changes it; the same bitmap is also shown in img_frame.
     */
    private var backgroundImage: Bitmap? = null
    private var backgroundMatrix = Matrix()

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.let { drawCanvas ->
            backgroundImage?.let {
                drawCanvas.drawBitmap(it, backgroundMatrix, null)
            }
        }
    }

    /**
     * Children are drawn first, then every command in stack order, and the selection decoration
     * last so it sits above all of them.
     */
    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)
        canvas?.let { drawCanvas ->
            commands.forEach {
                it.onDraw(drawCanvas)
            }
        }
        selectedCommand?.let {
            it.drawSelected(canvas)
        }
    }

    /**
     * Walks from the top of the stack down, so of two overlapping commands the later one wins;
     * e.g. with three commands index 2 is tested first. A tap that finds the current selection
     * again, or finds nothing while nothing is selected, clears the selection and reports false.
     */
    private fun findEntityAtPoint(event: MotionEvent) {
        val point = PointF(event.x, event.y)
        var command: Command? = null
        for (i in commands.size - 1 downTo 0) {
            command = commands[i].containSelected(point)
            if (command != null) break
        }
        if (command == selectedCommand) {
            selectedCommand = null
            selectionListener?.onSelected(selectedCommand, false)
            invalidate()
            return
        }
        selectEntity(command)
        selectionListener?.onSelected(selectedCommand, commands.size > 1)
    }

    /**
     * Keeps the flex.isSelected flags in step with selectedCommand.
     */
    private fun selectEntity(command: Command?) {
        selectedCommand?.flex?.isSelected = false
        command?.let { it.flex.isSelected = true }
        selectedCommand = command
        invalidate()
    }

    private fun handleTranslate(delta: PointF) {
        selectedCommand?.let {
            it.postTranslate(delta.x, delta.y)
            invalidate()
        }
    }

    /**
     * The detector's delta is negated before it is added to the command's rotation.
     */
    inner class OnRotationListener : RotateGestureDetector.SimpleOnRotateGestureListener() {
        override fun onRotate(detector: RotateGestureDetector): Boolean {
            selectedCommand?.let { command ->
                command.updateRotation(-detector.rotateDelta)
                invalidate()
            }
            return true
        }

    }

    /**
     * Layer colour and alpha are saved with save(); alpha uses a 0–100 scale, so 100 is fully
     * opaque.
     */
    private var layerBackground = Color.WHITE
    private var layerAlpha = 100F

    fun updateTypeFace(typeFace: Int) {
        selectedCommand?.let {
            it.flex.typeface = typeFace
            if (it is TextCommand) {
                it.updateText()
            }
            invalidate()
        }
    }

    /**
     * Text gets a background colour and shapes get their fill colour; other commands are left as
     * they are but the view still redraws.
     */
    fun updateBackgroundColor(color: Int) {
        selectedCommand?.let {
            if (it is TextCommand) {
                it.setBackgroundColor(color)
            } else if (it is CommandStyle) {
                it.setContentColor(color)
            }
            invalidate()
        }
    }

    fun updateSelectedTextColor(color: Int) {
        if (selectedCommand != null && selectedCommand is TextCommand) {
            (selectedCommand as TextCommand).setTextColor(color)
            invalidate()
        }
    }

    /**
     * The value is in sp and is converted to pixels before the text layout is rebuilt.
     */
    fun updateFontSize(value: Float) {
        if (selectedCommand != null && selectedCommand is TextCommand) {
            val command = selectedCommand as TextCommand
            command.flex.fontSize = AndroidUtils.sp(value)
            command.updateFontSize()
            invalidate()
        }
    }

    fun updateSelectedWidth(width: Int) {
        if (selectedCommand != null && selectedCommand is TextCommand) {
            (selectedCommand as TextCommand).updateStyleWidth(width)
            invalidate()
        }
    }

    /**
     * Resets rotation to 0 without changing position or size.
     */
    fun setBaseAlign() {
        selectedCommand?.let {
            selectedCommand!!.flex.rotation = 0F
            invalidate()
        }
    }

    /**
     * Text aligns its lines within its box; every other command is moved to the alignment position
     * instead.
     */
    fun setAlign(align: Int) {
        if (selectedCommand != null) {
            if (selectedCommand is TextCommand) {
                (selectedCommand as TextCommand).updateTextAlignment(align)
            } else {
                selectedCommand!!.moveToAlign(align)
            }
            invalidate()
        }
    }

    fun updateSelectedText(value: String) {
        selectedCommand?.let {
            val command = selectedCommand
            if (command is TextCommand) {
                command.updateSelectedValue(value)
                invalidate()
            }
        }
    }

    /**
     * Drops the selection from the stack without notifying the listener.
     */
    fun removeSelection() {
        selectedCommand?.let {
            commands.remove(it)
            selectedCommand = null
            invalidate()
        }
    }

    /**
     * Toggles lock and reports the selection, even when it is null, so the listener can refresh
     * its state.
     */
    fun setLockSelection() {
        selectedCommand?.let {
            it.flex.isLock = !it.flex.isLock
        }
        selectionListener?.onSelected(selectedCommand, commands.size > 1)
    }


    /**
     * Reports 100 when the selection is not text.
     */
    val selectedTextOpacity: Float
        get() {
            return if (selectedCommand is TextCommand) {
                (selectedCommand as TextCommand).textOpacity
            } else {
                100F
            }
        }


    fun updateSelectedTextOpacity(value: Float) {
        if (selectedCommand != null && selectedCommand is TextCommand) {
            (selectedCommand as TextCommand).updateTextOpacity(value)
            invalidate()
        }
    }

    /**
     * Only CommandStyle commands are sized against the view; other commands are added with their
     * current geometry.
     */
    fun addEntity(command: Command) {
        selectedCommand?.flex?.isSelected = false
        selectedCommand = command
        selectedCommand?.flex?.isSelected = true
        if (command is CommandStyle) {
            command.attach(measuredWidth, measuredHeight)
        }
        commands.add(command)
        selectionListener?.onSelected(selectedCommand, commands.size > 1)
        invalidate()
    }

    fun isSelectedText() = selectedCommand is TextCommand

    /**
     * Moves the selection one step up by swapping with its neighbour, e.g. index 1 of 3 becomes
     * index 2; the top command stays put.
     */
    fun selectedStyleToFront() {
        selectedCommand?.let {
            val index = commands.indexOf(it)
            if (index != commands.size - 1) {
                Collections.swap(commands, index, index + 1)
                invalidate()
            }
        }
    }

    /**
     * One step down, the mirror of selectedStyleToFront; the bottom command stays put.
     */
    fun selectedStyleToBack() {
        selectedCommand?.let {
            val index = commands.indexOf(it)
            if (index != 0) {
                Collections.swap(commands, index, index - 1)
                invalidate()
            }
        }
    }

    fun setStrokeColor(value: Int) {
        selectedCommand?.let {
            if (it is TextCommand) {
                it.setStrokeColor(value)
                invalidate()
            }
        }
    }

    fun setStrokeWidth(value: Float) {
        selectedCommand?.let {
            if (it is TextCommand) {
                it.updateStrokeWidth(value)
                invalidate()
            }
        }
    }

    fun updateRotation(value: Float) {
        selectedCommand?.let {
            it.flex.rotation = value
            invalidate()
        }
    }

    fun setLayerColor(color: Int) {
        layerBackground = color
        findViewById<View>(R.id.layer_frame).setBackgroundColor(layerBackground)
    }

    /**
     * The raw value is stored for saving, but the view gets it divided by 100 and clamped, e.g. 50
     * gives 0.5 and 150 gives 1.
     */
    fun setLayerAlpha(value: Float) {
        layerAlpha = value
        val alpha = Math.min(Math.max(value / 100, 0F), 1F)
        findViewById<View>(R.id.layer_frame).alpha = alpha
    }

    fun setBackgroundImage(bitmap: Bitmap) {
        backgroundImage = bitmap
        findViewById<ImageView>(R.id.img_frame).setImageBitmap(backgroundImage)
    }

    /**
     * The original loses its flag and the copy is added through addEntity, which places it on top,
     * selects it and, for a CommandStyle copy, sizes it against the view again.
     */
    fun copySelectedStyle() {
        selectedCommand?.let {
            it.flex.isSelected = false
            selectedCommand = it.copySelf()
            addEntity(selectedCommand!!)
            invalidate()
        }
    }

    /**
     * Shapes change their fill alpha and text changes its background alpha.
     */
    fun updateBackgroundAlpha(value: Float) {
        selectedCommand?.let {
            if (it is CommandStyle) {
                it.updateContentAlpha(value)
                invalidate()
            } else if (it is TextCommand) {
                it.updateBackgroundAlpha(value)
                invalidate()
            }
        }
    }

    /**
     * Only forgets the selection and notifies; the command's isSelected flag and the drawn
     * decoration stay until the next selection or redraw.
     */
    fun clearSelection() {
        selectedCommand = null
        selectionListener?.onSelected(selectedCommand, false)
    }

    /**
     * The bottom handle is checked before the top one. A handle wins only while no other mode
     * holds the drag, and once a mode starts its flag keeps it going until ACTION_UP. For example,
     * a drag that starts on the body keeps translating even when the finger crosses a handle.
     * Rectangles change their width and height, while other commands scale.
     */
    inner class OnMoveListener : MoveGestureDetector.SimpleOnMoveGestureListener() {
        override fun onMove(detector: MoveGestureDetector): Boolean {
            val currentEvent = detector.currentEvent
            if (currentEvent != null) {
                selectedCommand?.let { command ->
                    if ((command.containHandleBottom(currentEvent) || isHandleBottomActive) &&
                        !(isMovingActive || isHandleTopActive)
                    ) {
                        if (command is RectangleCommand) {
                            command.updateResizeBottom(currentEvent.x, currentEvent.y)
                        } else {
                            command.updateScaleBottom(currentEvent.x, currentEvent.y)
                        }
                        isHandleBottomActive = true
                        invalidate()
                    } else if ((command.containHandleTop(currentEvent) || isHandleTopActive) &&
                        !(isMovingActive || isHandleBottomActive)
                    ) {
                        if (command is RectangleCommand) {
                            command.updateResizeTop(currentEvent.x, currentEvent.y)
                        } else {
                            command.updateScaleTop(currentEvent.x, currentEvent.y)
                        }
                        isHandleTopActive = true
                        invalidate()
                    } else {
                        handleTranslate(detector.focusDelta)
                        isMovingActive = true
                    }
                }
            }
            return true
        }
    }

    /**
     * Applies each step's factor to the selection, e.g. 1.05 enlarges it by 5%.
     */
    inner class OnScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            selectedCommand?.postScale(detector.scaleFactor)
            invalidate()
            return true
        }
    }

    /**
     * onSingleTapUp fires without waiting to rule out a double tap, so selection changes on every
     * tap.
     */
    inner class TapsListener : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(event: MotionEvent): Boolean {
            updateSelection(event)
            return true
        }
    }

    private fun updateSelection(event: MotionEvent) {
        findEntityAtPoint(event)
    }

    /**
     * hasLayers is true when more than one command is on the stack, and false whenever the
     * selection has just been cleared.
     */
    interface OnSelectionListener {
        fun onSelected(command: Command?, hasLayers: Boolean)
    }

}
