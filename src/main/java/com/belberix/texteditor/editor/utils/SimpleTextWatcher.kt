package com.belberix.texteditor.editor.utils

import android.text.Editable
import android.text.TextWatcher

/**
 * A TextWatcher that only hands on the text after each change.
 */
abstract class SimpleTextWatcher : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) = afterTextChanged(s?.toString() ?: "")

    abstract fun afterTextChanged(value: String)
}
