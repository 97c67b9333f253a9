/*
 * Shows the shared image through a GL filter view and hands back the filtered result. The bitmap
 * comes from the injected MainEditorImpl and goes to the Model behind editor_filter. On save, the
 * captured bitmap is written back to that same holder, and the screen closes with RESULT_OK.
 */
package com.belberix.texteditor.editor

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import com.belberix.texteditor.R
import com.belberix.texteditor.SuntoActivity
import com.belberix.texteditor.widget.GlFilterFrame
import kotlinx.android.synthetic.main.activity_filter.*
import org.koin.android.ext.android.inject

abstract class FilterActivity : SuntoActivity() {

    private val mainEditor: MainEditorImpl by inject()
    val editor: Model by lazy { Model() }

    /**
     * Set only when the holder had a bitmap during onCreate; reading it otherwise throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bitmap: Bitmap

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter)
        btn_back.setOnClickListener { finish() }
        btn_save.setOnClickListener {
            // Registering the listener arms the Model's capture, because saveFilterImage does
            // nothing without one; the render request comes only afterwards.
            editor.saveImage(object : Model.OnSaveImageListener {
                override fun onSaveImageStart() {
                    loading.visibility = View.VISIBLE
                }

                override fun onSaveImageCompleted(bitmap: Bitmap) {
                    loading.visibility = View.INVISIBLE
                    mainEditor.bitmap = bitmap
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
            editor_filter.requestRender()
        }
        editor_filter.initSurface(
            editor, GlFilterFrame.ScaleType.FIT_CENTER
        )
        val bmp = mainEditor.bitmap
        if (bmp != null) {
            editor.setImageBitmap(bmp)
            bitmap = bmp
        }
    }
}
