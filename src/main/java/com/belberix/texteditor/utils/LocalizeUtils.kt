package com.belberix.texteditor.utils

object LocalizeUtils {

    /**
     * The Fonts code of the first letter written in a script with its own fonts (Thai, Japanese,
     * Korean, Khmer); "en" when there is none.
     */
    fun getSelectedLanguage(text: String): String {
        for (c in text) {
            if (!Character.isLetter(c)) continue
            when (Character.UnicodeBlock.of(c)) {
                Character.UnicodeBlock.THAI -> return "th"
                Character.UnicodeBlock.HIRAGANA,
                Character.UnicodeBlock.KATAKANA,
                Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS,
                Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A -> return "jp"
                Character.UnicodeBlock.HANGUL_SYLLABLES,
                Character.UnicodeBlock.HANGUL_JAMO,
                Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO -> return "ko"
                Character.UnicodeBlock.KHMER -> return "km"
            }
        }
        return "en"
    }
}
