/*
 * Holds one nullable bitmap that FilterActivity reads on start and overwrites on save.
 */
package com.belberix.texteditor.editor

import android.graphics.Bitmap

class MainEditorImpl : MainEditor {
    var bitmap: Bitmap? = null
}
