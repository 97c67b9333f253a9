package com.belberix.texteditor.utils

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.random.Random

class PreferenceImpl(context: Context) {

    private val prefs = context.getSharedPreferences("sunto_preferences", Context.MODE_PRIVATE)

    /**
     * The same index into a list of n all day long; the first call on a new day picks a new random
     * one and keeps it with the date.
     */
    fun getTodayQuote(n: Int): Int {
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        val index = prefs.getInt(KEY_QUOTE_INDEX, -1)
        if (prefs.getString(KEY_QUOTE_DATE, null) == today && index in 0 until n) return index
        return Random.nextInt(n).also {
            prefs.edit().putString(KEY_QUOTE_DATE, today).putInt(KEY_QUOTE_INDEX, it).apply()
        }
    }

    companion object {
        private const val KEY_QUOTE_DATE = "quote_date"
        private const val KEY_QUOTE_INDEX = "quote_index"
    }
}
