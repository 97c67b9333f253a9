/*
 * Opens the gallery screen and carries one boolean under EXTRA_IS_SAVING. The copy constructor
 * wraps a received intent so isSaving can read that flag.
 */
package com.belberix.texteditor.intent

import android.content.Context
import android.content.Intent
import com.belberix.texteditor.feature.gallery.GalleryActivity

class GalleryIntent : Intent {
    constructor(context: Context, isSaving: Boolean = false): super(context, GalleryActivity::class.java) {
        this.putExtra(EXTRA_IS_SAVING, isSaving)
    }

    constructor(intent: Intent) : super(intent)

    /**
     * Reads false when the extra is absent.
     */
    fun isSaving(): Boolean = this.getBooleanExtra(EXTRA_IS_SAVING, false)

    companion object {
        const val EXTRA_IS_SAVING = "extra_is_saving"
    }
}
