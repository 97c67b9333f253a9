/*
 * Base for tool fragments. It passes its layout to Fragment for inflation, keeps an optional
 * bitmap and requires subclasses to handle bitmap updates.
 */
package com.belberix.texteditor.feature.editor

import android.graphics.Bitmap
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

abstract class BaseToolsFragment(open var bitmap: Bitmap?,
                                 @LayoutRes val layout: Int) : Fragment(layout) {
    abstract fun updateBitmap(bitmap: Bitmap?)

}
