/*
 * Typed intents for opening the editor. An optional Flex parcelable is stored under EXTRA_FLEX and
 * read back through getFlex.
 */
package com.belberix.texteditor.intent

import android.content.Context
import android.content.Intent
import com.belberix.texteditor.entity.Flex
import com.belberix.texteditor.feature.editor.EditorActivity

class EditorIntent : Intent {

    constructor(context: Context): super(context, EditorActivity::class.java)

    constructor(context: Context, flex: Flex): super(context, EditorActivity::class.java) {
      this.putExtra(EXTRA_FLEX, flex)
    }

    constructor(intent: Intent?) : super(intent)

    /**
     * Returns null when no Flex was attached, as with the context-only constructor.
     */
    fun getFlex() = this.getParcelableExtra<Flex>(EXTRA_FLEX)

    companion object {
        const val EXTRA_FLEX = "extra_flex"
    }
}
