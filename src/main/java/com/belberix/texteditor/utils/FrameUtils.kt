package com.belberix.texteditor.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

object FrameUtils {

    /**
     * Draws the view, as laid out now, into a new bitmap of its size.
     */
    fun drawToBitmap(view: View): Bitmap =
        Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
}
