/*
 * Hooks for one bitmap load: onStart, onResult on success, then onFinish.
 */
package com.belberix.texteditor.loader

import android.graphics.Bitmap

interface Callback {
    fun onStart()
    fun onResult(bitmap: Bitmap)
    fun onFinish()
}
