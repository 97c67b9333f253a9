package com.belberix.texteditor.utils

import android.text.Layout
import com.belberix.texteditor.SuntoApp
import com.bumptech.glide.Glide

object AndroidUtils {

    fun dp(value: Float): Float = value * SuntoApp.resources.displayMetrics.density

    fun sp(value: Float): Float = value * SuntoApp.resources.displayMetrics.scaledDensity

    /**
     * Pixels back to sp, the inverse of sp.
     */
    fun fromSp(value: Float): Float = value / SuntoApp.resources.displayMetrics.scaledDensity

    /**
     * 1 is left, 2 is right and anything else centre, as AlignmentLayout sends them.
     */
    fun getTextAlign(align: Int): Layout.Alignment = when (align) {
        1 -> Layout.Alignment.ALIGN_NORMAL
        2 -> Layout.Alignment.ALIGN_OPPOSITE
        else -> Layout.Alignment.ALIGN_CENTER
    }

    /**
     * Loads the stored file into Glide's cache so a later load of the same url is quick.
     */
    fun preloadImage(url: String) {
        Glide.with(SuntoApp.app).load(StorageUtils.getFirebaseUrl(url)).preload()
    }
}
