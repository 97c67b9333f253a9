/*
 * Full-screen dialog for entering text. It puts the given starting value in an edit field, focuses
 * the field and opens the soft keyboard, then reports the result through OnTextSaveListener. Save
 * passes the field's current text to onSaveText, and Back calls onCancel. Both buttons then call
 * dismiss, which hides the keyboard before closing. After each edit, the save button is hidden if
 * the field is empty and shown otherwise.
 */
package com.belberix.texteditor.feature.editor.text

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.belberix.texteditor.R
import com.belberix.texteditor.editor.utils.SimpleTextWatcher
import com.belberix.texteditor.utils.KeyboardUtils

import kotlinx.android.synthetic.main.text_dialog.view.*

/**
 * Dialog to get input text
 */
class TextDialogFragment constructor(
        private val value: String = "",
        private val listener: OnTextSaveListener
    ) :  DialogFragment(){

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        instanceState: Bundle?): View? {
        return inflater.inflate(
                R.layout.text_dialog, container,
            false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().btn_back.setOnClickListener {
            listener.onCancel()
            dismiss()
        }

        requireView().btn_save.setOnClickListener {
            listener.onSaveText(requireView().edit_text.text.toString())
            dismiss()
        }
        requireView().edit_text.setText(value)
        requireView().edit_text.requestFocus()
        val inputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Toggles the soft keyboard with SHOW_FORCED so that it appears for the focused field; the
        // overridden dismiss hides it again through KeyboardUtils.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)

        // The watcher is attached after setText, so the starting value does not change the save
        // button; it keeps its layout visibility until the first edit.
        requireView().edit_text.addTextChangedListener(object : SimpleTextWatcher(){
            override fun afterTextChanged(value: String) {
                requireView().btn_save.visibility =
                        if (value.isEmpty()) View.INVISIBLE else View.VISIBLE
            }
        })
    }

    // Both button handlers close through this override, so the keyboard is hidden before the
    // dialog goes away; requireActivity throws if the fragment is no longer attached.
    override fun dismiss() {
        KeyboardUtils.hideKeyboard(requireActivity())
        super.dismiss()
    }

    override fun onStart() {
        super.onStart()

        // Runs in onStart because the dialog window exists by then; it stretches the window to the
        // full screen and makes the background transparent.
        getDialog()?.let {
            it.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            it.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    // Shows the dialog under the fixed TAG, so callers need not supply one.
    fun show(manager: FragmentManager) {
        super.show(manager, TAG)
    }

    companion object {
        const val TAG = "text_dialog_tag"
    }

    // Each button press calls exactly one of these before dismissing: onSaveText with the field
    // text, or onCancel.
    interface OnTextSaveListener {
        fun onSaveText(value: String)
        fun onCancel()
    }
}
