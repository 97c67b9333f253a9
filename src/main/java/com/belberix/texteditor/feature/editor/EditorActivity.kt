/*
 * Runs the main editing screen: a canvas (editor_frame) holding text, sticker and styled layers
 * over an optional photo, a tool box whose callbacks go to whichever layer the canvas reports as
 * selected, and a strip of filter previews that each open a separate filter screen. Photos and
 * stickers come from the system content picker and are decoded by fileLoader. A picked photo is
 * stored in mainEditor, and the filter screens' output is read back from mainEditor when they
 * return. Selection changes from the canvas decide which tool set is shown and what the save
 * button does, tracked in selectedCommand and isReady. When the launching intent carries a saved
 * flex, its layers are fetched through model and set up on the canvas.
 */
package com.belberix.texteditor.feature.editor

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.belberix.texteditor.Entity
import com.belberix.texteditor.OptionAdapter
import com.belberix.texteditor.R
import com.belberix.texteditor.SuntoActivity
import com.belberix.texteditor.editor.MainEditorImpl
import com.belberix.texteditor.editor.Model
import com.belberix.texteditor.editor.utils.Filters
import com.belberix.texteditor.editor.utils.setDrawableLeft
import com.belberix.texteditor.feature.PixelFilterActivity
import com.belberix.texteditor.feature.blackwhite.BlackWhiteFilterActivity
import com.belberix.texteditor.feature.blur.FocusBlurFilterActivity
import com.belberix.texteditor.feature.crop.TransformationActivity
import com.belberix.texteditor.feature.saturation.SaturationFilterActivity
import com.belberix.texteditor.feature.editor.text.TextDialogFragment
import com.belberix.texteditor.feature.tune.TuneFilterActivity
import com.belberix.texteditor.intent.EditorIntent
import com.belberix.texteditor.intent.GalleryIntent
import com.belberix.texteditor.loader.Callback
import com.belberix.texteditor.loader.FileLoader
import com.belberix.texteditor.model.FlexModel
import com.belberix.texteditor.widget.EditorFrame
import com.belberix.texteditor.widget.FilterToolLayout
import com.belberix.texteditor.widget.ToolBoxLayout
import com.belberix.texteditor.widget.entity.Command
import com.belberix.texteditor.widget.entity.FlexEntity
import com.belberix.texteditor.widget.entity.TextCommand
import com.google.android.material.bottomnavigation.BottomNavigationView

import id.zelory.compressor.Compressor

import java.io.File

import kotlin.LazyThreadSafetyMode

import kotlinx.android.synthetic.main.activity_editor.*

import org.koin.android.ext.android.getKoin

class EditorActivity : SuntoActivity(),
    BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * The three request codes are passed to startActivityForResult and matched again in
     * onActivityResult. RENDER_TIME is the delay in milliseconds (300) between a canvas change and
     * hiding the loading overlay, so the new content is drawn before the overlay goes.
     */
    companion object {
        const val GALLERY_PHOTO_REQUEST = 1
        const val FILTER_REQUEST = 2
        const val STICKER_PHOTO_REQUEST = 3
        const val RENDER_TIME = 300L

        /**
         * The screen each filter preview opens, in the order the previews are shown.
         */
        val FILTER_SCREENS = linkedMapOf(
            Filters.GRAY_SCALE to BlackWhiteFilterActivity::class.java,
            Filters.BLUR to FocusBlurFilterActivity::class.java,
            Filters.CONTRAST to TuneFilterActivity::class.java,
            Filters.VIGNETTE to SaturationFilterActivity::class.java,
            Filters.PIXEL to PixelFilterActivity::class.java,
            Filters.TRANSFORMATION to TransformationActivity::class.java
        )
    }

    /**
     * Fetched from Koin on first use. Its bitmap holds the current photo; after a filter screen
     * returns, onActivityResult reads the result from this bitmap rather than from the returned
     * Intent. NONE skips locking, which holds only while all access stays on the main thread, as
     * it does in every caller here.
     */
    private val mainEditor by lazy(LazyThreadSafetyMode.NONE) {
        return@lazy getKoin().get<MainEditorImpl>()
    }

    /**
     * Fetched from Koin on first use; it supplies the saved layers of a flex passed in the
     * launching intent.
     */
    private val model by lazy(LazyThreadSafetyMode.NONE) {
        return@lazy getKoin().get<FlexModel>()
    }

    /**
     * Created in onCreate and null before that, which is why later calls use ?. on it.
     */
    private var filterContainer: FilterToolLayout? = null

    /**
     * Filter model given filters in onCreate. The same instance is handed to every preview in the
     * filter strip and gets the photo in loadImage.
     */
    private val editor by lazy {
        return@lazy Model()
    }

    private val fileLoader by lazy {
        return@lazy FileLoader()
    }

    /**
     * Last non-null command the canvas reported as selected. It decides whether colour and alpha
     * changes go to the text itself or to the layer background.
     */
    private var selectedCommand: Command? = null

    /**
     * When true, the save button saves the whole frame. When false, a text layer is selected and
     * the button reopens its text for editing. It is reset to true on every selection callback.
     */
    private var isReady = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_editor)

        // Registers six filters on the Model. SEPIA and NORMAL are registered here but have no
        // screen in FILTER_SCREENS, while PIXEL and TRANSFORMATION have a screen but are not
        // registered here.
        with(editor) {
            addFilter(Filters.NORMAL)
            addFilter(Filters.GRAY_SCALE)
            addFilter(Filters.BLUR)
            addFilter(Filters.CONTRAST)
            addFilter(Filters.SEPIA)
            addFilter(Filters.VIGNETTE)
        }
        editor_frame.setOnStyleClickListener(object : EditorFrame.OnTextStyleListener {
            // A null command means nothing is selected. In that case the editor is reset only when
            // the style panel has replaced the main toolbar (editor_group not visible), so tapping
            // empty canvas while already in the main view changes nothing.
            override fun onStyleClick(command: Command?, hasLayers: Boolean) {
                isReady = true
                if (command != null) {

                    selectedCommand = command

                    // The lock button's icon reflects the selected layer's current lock state.
                    val icon = if (command.flex.isLock) {
                        R.drawable.ic_action_lock
                    } else {
                        R.drawable.ic_action_unlock
                    }

                    this@EditorActivity.btn_lock.setDrawableLeft(
                        ContextCompat.getDrawable(this@EditorActivity, icon)
                    )

                    showStyleEditor()

                    // For text, isReady becomes false so the save button edits the text instead of
                    // saving; text and non-text layers also get different tool sets.
                    val isText = command is TextCommand

                    if (isText) {
                        isReady = false
                        tool_box.textFilter(command)
                    } else {
                        tool_box.styleFilter(command)
                    }
                    if (isText) {
                        this@EditorActivity.btn_save.setDrawableLeft(
                            ContextCompat.getDrawable(this@EditorActivity, R.drawable.ic_action_edit)
                        )
                    } else {
                        this@EditorActivity.btn_save.setDrawableLeft(
                            ContextCompat.getDrawable(this@EditorActivity, R.drawable.ic_action_save)
                        )
                    }
                    // The layer-order buttons in style_group are shown only when the canvas
                    // reports hasLayers.
                    this@EditorActivity.style_group.visibility = if (hasLayers) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    this@EditorActivity.selected_group.visibility = View.VISIBLE
                } else {
                    if (this@EditorActivity.editor_group.visibility != View.VISIBLE) {
                        this@EditorActivity.resetEditor()
                    }
                }
            }
        })
        tool_box.setOnToolChangeListener(object : ToolBoxLayout.OnToolChangeListener {
            // Colour targets the text colour when a text layer is selected, otherwise the layer
            // background through updateBackground.
            override fun onColorChange(color: Int) {
                if (selectedCommand is TextCommand) {
                    updateTextColor(color)
                } else {
                    updateBackground(color)
                }
            }

            override fun onTextSizeChange(value: Float) {
                editor_frame.updateSelectedFontSize(value)
            }

            override fun onTextWidthChange(value: Float) {
                editor_frame.setTextStyleWidth(value.toInt())
            }

            // Same split as colour: text alpha for a text selection, content alpha for anything
            // else.
            override fun onColorAlphaChange(value: Float) {
                if (selectedCommand is TextCommand) {
                    editor_frame.updateSelectedTextAlpha(value)
                } else {
                    editor_frame.updateContentAlpha(value)
                }
            }

            override fun onLayerColorChange(color: Int) {
                updateLayerColor(color)
            }

            override fun onLayerAlphaChange(value: Float) {
                updateLayerAlpha(value)
            }

            override fun onStyleClick(command: Command) {
                editor_frame.addStyle(command)
            }

            override fun onStrokeColorChange(color: Int) {
                editor_frame.setStrokeColor(color)
            }

            override fun onStrokeWidthChange(value: Float) {
                editor_frame.setStrokeWidth(value)
            }

            override fun onFontChange(resource: Int) {
                updateFont(resource)
            }

            override fun onAlignChange(value: Int) {
                editor_frame.setStyleAlign(value)
            }

            override fun onAlignAbsoluteCenter() {
                editor_frame.alignDegree()
            }

            override fun onRotationChange(value: Float) {
                editor_frame.updateSelectedRotation(value)
            }

            // Text background colour and alpha always target the content background, whatever kind
            // of layer is selected.
            override fun onTextBackgroundChange(color: Int) {
                updateBackground(color)
            }

            override fun onTextBackgroundAlphaChange(value: Float) {
                editor_frame.updateContentAlpha(value)
            }
        })

        initOption()

        // A preview tap opens that filter's screen on the photo that mainEditor holds.
        filterContainer = FilterToolLayout(this, filter_strip).apply {
            // mapValues keeps the insertion order of FILTER_SCREENS and gives every filter key the
            // same Model instance; copying into a LinkedHashMap keeps that order for setup.
            setup(LinkedHashMap(FILTER_SCREENS.mapValues { editor }))
            setOnPreviewClickListener(object : FilterToolLayout.OnPreviewClickListener {
                override fun onPreviewClick(filter: Filters) {
                    // Nothing is read from the returned Intent; under FILTER_REQUEST,
                    // onActivityResult takes the result from mainEditor.bitmap.
                    startActivityForResult(Intent(this@EditorActivity, FILTER_SCREENS[filter]), FILTER_REQUEST)
                }
            })
            // root is the layout built by this FilterToolLayout, attached to the strip it was
            // created with.
            filter_strip.addView(root)
        }

        txt_back.setOnClickListener {
            finish()
        }
        btn_save.setOnClickListener {
            // isReady, set in the selection callback, chooses between saving the frame and editing
            // the selected text.
            if (isReady) {
                saveFrame()
            } else {
                showEditTextDialogEditor(editor_frame.selectedValue)
            }
        }
        btn_remove.setOnClickListener {
            // Removes the selected layer, then returns the screen to the main toolbar state.
            editor_frame.removeSelectedStyle()

            resetEditor()

            style_group.visibility = View.GONE
            selected_group.visibility = View.GONE
        }
        btn_layer_next.setOnClickListener {
            editor_frame.selectedStyleToFront()
        }
        btn_layer_prev.setOnClickListener {
            editor_frame.selectedStyleToBack()
        }
        btn_copy.setOnClickListener {
            editor_frame.copySelected()
        }
        txt_open_gallery.setOnClickListener {
            choosePicture()
        }
        txt_text.setOnClickListener {
            showAddTextDialogEditor()
        }
        btn_lock.setOnClickListener {
            editor_frame.lockSelectedStyle()
        }
        // Uses the same image picker as choosePicture but under STICKER_PHOTO_REQUEST, so the
        // result is added as a sticker layer instead of replacing the photo.
        btn_add_pic.setOnClickListener {
            val photoPickerIntent = Intent()
            photoPickerIntent.type = "image/*"
            photoPickerIntent.action = Intent.ACTION_GET_CONTENT
            startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), STICKER_PHOTO_REQUEST)
        }

        // Runs only when the launching intent carries a saved flex; with none, the canvas keeps
        // its layout defaults.
        EditorIntent(intent).getFlex()?.let { flex ->
            model.getInfo(flex.id, object : FlexModel.OnGetInfoListener {
                override fun onStart() {
                    showLoading()
                }

                override fun onSuccess(entity: List<FlexEntity>) {
                    // resetEditor runs before setup, then defaultFilter loads the flex's stored
                    // background and layer alpha into the tool box instead of the canvas's
                    // previous values.
                    resetEditor()
                    editor_frame.setup(flex, entity)
                    tool_box.defaultFilter(flex.background, flex.layerAlpha)

                    // The overlay stays up for RENDER_TIME (300 ms) after setup so the loaded
                    // layers are drawn before it hides.
                    this@EditorActivity.editor_frame.postDelayed({
                        hideLoading()
                    }, RENDER_TIME)
                }

                override fun onFailure(ex: Exception) {
                    hideLoading()
                    Toast.makeText(this@EditorActivity, ex.message, Toast.LENGTH_LONG).show()
                }
            })
        }
    }

    private fun showLoading() {
        loading_container.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        loading_container.visibility = View.GONE
    }

    private fun initOption() {
        // Shows the size options as a two-column vertical staggered grid.
        chooser_container.layoutManager = StaggeredGridLayoutManager(
            2,
            StaggeredGridLayoutManager.VERTICAL
        )
        chooser_container.adapter = OptionAdapter(object : OptionAdapter.OnOptionClickListener {
            // An option resizes the canvas to the entity's width and height; resetEditor, called
            // first, also hides this chooser.
            override fun onOptionItemClick(entity: Entity) {
                showLoading()
                resetEditor()
                editor_frame.requestSize(entity.width, entity.height)
                this@EditorActivity.editor_frame.postDelayed({
                    hideLoading()
                }, RENDER_TIME)
            }

            override fun openGallery() {
                choosePicture()
            }
        })
    }

    private fun saveFrame() {
        val bmp = editor_frame.saveToBitmap()
        // Writes the rendered frame into the app-specific external files directory, then opens the
        // gallery screen and closes this editor.
        Files.saveToStorage(getExternalFilesDir(null) as File, bmp)
        startActivity(GalleryIntent(this, true))
        finish()
    }

    private fun addText(value: String) {
        editor_frame.addStyleText(value)
        showStyleEditor()
    }

    private fun showEditTextDialogEditor(value: String) {
        TextDialogFragment(value, object : TextDialogFragment.OnTextSaveListener {
            override fun onSaveText(value: String) {
                // Empty input leaves the text unchanged; only the save icon goes back to the save
                // symbol.
                if (value.isNotEmpty()) {
                    editor_frame.updateSelectedTextValue(value)
                } else {
                    btn_save.setDrawableLeft(ContextCompat.getDrawable(this@EditorActivity, R.drawable.ic_action_save))
                }
            }

            // Cancelling leaves the selected text and button state as they are.
            override fun onCancel() {
            }

        }).show(supportFragmentManager)
    }

    /**
     * Text entered here becomes a new layer, and the style panel is opened for it.
     */
    private fun showAddTextDialogEditor() {
        TextDialogFragment(listener = object : TextDialogFragment.OnTextSaveListener {
            override fun onSaveText(value: String) {
                addText(value)
            }

            override fun onCancel() {
            }

        }).show(supportFragmentManager)
    }

    private fun showStyleEditor() {
        // The icon here comes from the canvas's own selection state, not from isReady.
        if (editor_frame.isSelectedText()) {
            btn_save.setDrawableLeft(ContextCompat.getDrawable(this, R.drawable.ic_action_edit))
        } else {
            btn_save.setDrawableLeft(ContextCompat.getDrawable(this, R.drawable.ic_action_save))
        }
        text_style_frame.visibility = View.VISIBLE
        // Hiding editor_group marks the style-panel state that the null-selection branch of
        // onStyleClick checks before resetting.
        editor_group.visibility = View.GONE
    }

    private fun updateLayerAlpha(value: Float) {
        // updateBitmap and loadImage set this back to Color.TRANSPARENT whenever a new photo
        // arrives.
        editor_frame.layerAlpha = value
    }

    private fun updateLayerColor(color: Int) {
        editor_frame.layerBackgroundColor = color
    }

    private fun updateBackground(rgb: Int) {
        editor_frame.setTextStyleBackgroundColor(rgb)
    }

    private fun updateTextColor(rgb: Int) {
        editor_frame.setTextStyleColor(rgb)
    }

    private fun updateFont(typeface: Int) {
        this.editor_frame.setTextStyleTypeFace(typeface)
    }

    /**
     * Opens the system content picker filtered to images. The pick returns under
     * GALLERY_PHOTO_REQUEST and replaces the photo; the option adapter's openGallery also calls
     * this.
     */
    fun choosePicture() {
        val photoPickerIntent = Intent()
        photoPickerIntent.type = "image/*"
        photoPickerIntent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), GALLERY_PHOTO_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, and so is a pick whose Intent or data URI is
        // null.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                GALLERY_PHOTO_REQUEST -> {
                    if (data != null) {
                        val contentURI = data.data
                        if (contentURI != null) {
                            this.loadImage(contentURI)
                        }
                    }
                }

                STICKER_PHOTO_REQUEST -> {
                    if (data != null) {
                        val contentURI = data.data
                        if (contentURI != null) {
                            this.loadStickerImage(contentURI)
                        }
                    }
                }

                // The returned data is not read. If mainEditor.bitmap is null, the canvas stays as
                // it was.
                FILTER_REQUEST -> {
                    val bitmap = mainEditor.bitmap
                    if (bitmap != null) {
                        updateBitmap(bitmap)
                    }
                }
            }
        }
    }

    /**
     * Stores the filtered photo in mainEditor, sets the Model back to NORMAL, clears the layer
     * tint to transparent, re-renders the canvas and refreshes the previews. Unlike loadImage, it
     * does not pass the bitmap to the Model or call resetEditor.
     */
    private fun updateBitmap(bitmap: Bitmap) {
        mainEditor.bitmap = bitmap
        editor.useFilter(Filters.NORMAL)
        editor_frame.layerBackgroundColor = Color.TRANSPARENT
        editor_frame.requestRender(bitmap)
        filterContainer?.setBitmap(bitmap)
    }

    fun resetEditor() {
        // Returns to the main toolbar state: main groups are shown, while the chooser and the
        // selection groups are hidden. The tool box is reloaded with the canvas's current layer
        // colour and alpha.
        editor_group.visibility = View.VISIBLE
        editor_container.visibility = View.VISIBLE
        text_style_frame.visibility = View.VISIBLE
        btn_save.visibility = View.VISIBLE
        chooser_container.visibility = View.GONE
        selected_group.visibility = View.GONE
        style_group.visibility = View.GONE
        btn_save.setDrawableLeft(ContextCompat.getDrawable(this, R.drawable.ic_action_save))
        tool_box.defaultFilter(
            editor_frame.layerBackgroundColor,
            editor_frame.layerAlpha
        )
    }

    private fun loadImage(url: Uri) {
        // If pickedExistingPicture yields null, nothing is loaded and no message is shown.
        Files.pickedExistingPicture(this, url)
            ?.let { file ->
                fileLoader.loadBitmap(file, Compressor(this), object : Callback {
                    override fun onStart() {
                        this@EditorActivity.loading_container.visibility = View.VISIBLE
                    }

                    override fun onFinish() {
                        // The overlay stays for RENDER_TIME after decoding ends, so the new render
                        // is on screen before it hides.
                        this@EditorActivity.loading_container.postDelayed({
                            this@EditorActivity.loading_container.visibility = View.GONE
                        }, RENDER_TIME)
                    }

                    override
                    fun onResult(
                        bitmap: Bitmap
                    ) {

                        // The photo goes to mainEditor for the filter screens and to the Model for
                        // the previews, and the filter resets to NORMAL. The layer tint is set to
                        // transparent before resetEditor, so the tool box reads the transparent
                        // colour.
                        mainEditor.bitmap = bitmap
                        editor.useFilter(Filters.NORMAL)
                        editor.setImageBitmap(bitmap)

                        editor_frame.layerBackgroundColor = Color.TRANSPARENT
                        resetEditor()
                        editor_frame.requestRender(bitmap)
                        filterContainer?.setBitmap(bitmap)
                        // The filter strip becomes visible here, when a photo is loaded as the
                        // main image.
                        filter_strip.visibility = View.VISIBLE

                    }

                })
            }
    }

    /**
     * Sticker path: mainEditor and the previews are untouched, and the decoded bitmap becomes a
     * new canvas layer.
     */
    private fun loadStickerImage(url: Uri) {
        Files.pickedExistingPicture(this, url)
            ?.let {
                fileLoader.loadStickerBitmap(
                    it,
                    Compressor(this),
                    object : Callback {

                        override fun onStart() {
                            this@EditorActivity.loading_container.visibility = View.VISIBLE
                        }

                        override fun onFinish() {
                            this@EditorActivity.loading_container.postDelayed({
                                this@EditorActivity.loading_container.visibility = View.GONE
                            }, RENDER_TIME)
                        }

                        override
                        fun onResult(
                            bitmap: Bitmap
                        ) {
                            this@EditorActivity.addImageSticker(
                                bitmap
                            )
                        }

                    })
            }
    }

    private fun addImageSticker(
        bitmap: Bitmap
    ) {
        editor_frame.addStickerImage(bitmap)
    }

    override fun onDestroy() {
        super.onDestroy()
        // fileLoader is lazy, so if no image was ever picked, this line first creates it and then
        // clears it.
        fileLoader.clear()
    }

    /**
     * Returns true for every item, which marks the tapped item as selected without any other
     * action.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        return true
    }
}
