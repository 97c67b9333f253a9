package com.belberix.texteditor.utils

import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import com.belberix.texteditor.SuntoApp
import com.belberix.texteditor.tools.Fonts

object FontHub {

    fun getFonts(): List<Fonts> = Fonts.values().toList()

    /**
     * 0 stands for the default font; any other value is an R.font resource.
     */
    fun getTypeface(res: Int): Typeface =
        if (res == 0) Typeface.DEFAULT else ResourcesCompat.getFont(SuntoApp.app, res) ?: Typeface.DEFAULT
}
