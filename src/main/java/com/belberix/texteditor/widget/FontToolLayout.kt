/*
 * Shows a RecyclerView of fonts for the language of the text being edited and reports the tapped
 * font to a listener. setup derives a language code from a TextCommand's text. The adapter then
 * replaces its list with the FontHub fonts whose code matches. Each bound row shows the font's
 * name rendered in that font's own typeface.
 */
package com.belberix.texteditor.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belberix.texteditor.R
import com.belberix.texteditor.tools.Fonts
import com.belberix.texteditor.utils.FontHub
import com.belberix.texteditor.utils.LocalizeUtils
import com.belberix.texteditor.widget.entity.Command
import com.belberix.texteditor.widget.entity.TextCommand

class FontToolLayout(context: Context, container: ViewGroup) {
    val root: View
    private val fontRecyclerView: RecyclerView
    /**
     * Created with the layout and attached in init; it starts empty until setup supplies a
     * TextCommand.
     */
    private val adapter = FontAdapter()
    internal  var listener:OnTypeFaceChangeListener? = null

    init {
        root = LayoutInflater.from(context).inflate(R.layout.layout_font_style, container, false)
        fontRecyclerView = root.findViewById(R.id.fonts_re_view)
        fontRecyclerView.adapter = adapter
    }

    fun setOnTypeFaceChangeListener(listener: OnTypeFaceChangeListener){
        this.listener = listener
    }

    fun setup(command: Command?){
        // There is no else branch, so a null command or any other Command type leaves the current
        // list untouched.
        when(command){
            is TextCommand -> {
                val languageCode = LocalizeUtils.getSelectedLanguage(command.flex.text)
                adapter.fontFilters(languageCode)
            }
        }
    }

    inner class FontAdapter : RecyclerView.Adapter<Holder>(){
        private val fonts = ArrayList<Fonts>()

        /**
         * The old list is cleared before filtering, so a code with no matching fonts leaves the
         * list empty rather than stale. notifyDataSetChanged then rebinds every row.
         */
        fun fontFilters(code: String){
            fonts.clear()
            val filtered = FontHub.getFonts().filter { it.code() == code }
            fonts.addAll(filtered)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(LayoutInflater.from(parent.context).inflate(R.layout.view_font, parent, false))
        }

        override fun getItemCount(): Int {
            return fonts.size
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val font = fonts[position]
            holder.setup(font)
            // The click listener is reset on every bind, so a recycled row reports the font it
            // currently shows, not the one it showed earlier.
            holder.view.findViewById<TextView>(R.id.font_type).setOnClickListener {
                listener?.onFontChange(font)
            }
        }

    }
    inner class Holder(val view:View) : RecyclerView.ViewHolder(view) {
        fun setup(font: Fonts){
            // createFont supplies both the label and the resource used to look up the typeface.
            val toFont = font.createFont()
            view.findViewById<TextView>(R.id.font_type).text = toFont.name
            view.findViewById<TextView>(R.id.font_type).typeface = FontHub.getTypeface(toFont.resource)
        }
    }

    interface OnTypeFaceChangeListener{
        fun onFontChange(font: Fonts)
    }
}
