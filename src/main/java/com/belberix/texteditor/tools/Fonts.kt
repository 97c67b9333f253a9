/*
 * Maps each selectable font to a language group. Each enum constant overrides `createFont`, which
 * pairs a display label with an `R.font` resource id in a new `Font`, and `code`, which returns a
 * short language key. Callers can filter `values()` by `code()` to list the fonts for one
 * language, then call `createFont()` on the chosen constant. The constants hold no shared or
 * mutable state, so the two methods can be called in any order and any number of times.
 */
package com.belberix.texteditor.tools

import com.belberix.texteditor.R
import com.belberix.texteditor.entity.Font

/**
 * Every constant must override both abstract methods below, or it will not compile. `values()`
 * returns the constants in declaration order. The "en" constants are split into two runs, one
 * before the Khmer block and one after it, so a language list must be built by comparing `code()`
 * and not by taking a range of positions.
 */
enum class Fonts {
    // Thai Font
    TAVIRAJ_THIN_ITALIC {
        // The first argument is the label text shown for the font, and the second is the compiled
        // font resource id. The expression body builds a new `Font` on every call and caches
        // nothing, so two calls return two separate objects.
        override fun createFont() = Font("ภาษาไทย", R.font.th_taviraj_thin_italic)
        // Every constant in this Thai run returns the same key, so a filter on "th" returns the
        // whole block, whatever the constant's own name is.
        override fun code(): String = "th"
    },
    TAVIRAJ_THIN {
        override fun createFont() = Font("ภาษาไทย", R.font.th_taviraj_thin)
        override fun code(): String = "th"
    },
    TAVIRAJ_BOLD_ITALIC {
        override fun createFont() = Font("ภาษาไทย", R.font.th_taviraj_bold_italic)
        override fun code(): String = "th"
    },
    TAVIRAJ_BOLD {
        override fun createFont() = Font("ภาษาไทย", R.font.th_taviraj_bold)
        override fun code(): String = "th"
    },
    /**
     * `SRIRACHA` has no "TAVIRAJ" or "th" style prefix but still returns "th". The language comes
     * only from `code()` and never from the constant's name.
     */
    SRIRACHA {
        override fun createFont() = Font("ภาษาไทย", R.font.th_sriracha_regular)
        override fun code(): String = "th"
    },
    SARABUN_THIN_ITATIC {
        override fun createFont() = Font("ภาษาไทย", R.font.th_sarabun_thin_italic)
        override fun code(): String = "th"
    },
    SARABUN_THIN {
        override fun createFont() = Font("ภาษาไทย", R.font.th_sarabun_thin)
        override fun code(): String = "th"
    },
    SARABUN_BOLD_ITALIC {
        override fun createFont() = Font("ภาษาไทย", R.font.th_sarabun_bold_italic)
        override fun code(): String = "th"
    },
    SARABUN_BOLD {
        override fun createFont() = Font("ภาษาไทย", R.font.th_sarabun_bold)
        override fun code(): String = "th"
    },
    PROMPT_THIN {
        override fun createFont() = Font("ภาษาไทย", R.font.th_prompt_thin)
        override fun code(): String = "th"
    },
    PROMPT_BOLD_ITALIC {
        override fun createFont() = Font("ภาษาไทย", R.font.th_prompt_bold_italic)
        override fun code(): String = "th"
    },
    PROMPT_BOLD {
        override fun createFont() = Font("ภาษาไทย", R.font.th_prompt_bold)
        override fun code(): String = "th"
    },
    PATTAYA_REGULAR {
        override fun createFont() = Font("ภาษาไทย", R.font.th_pattaya_regular)
        override fun code(): String = "th"
    },
    /**
     * `valueOf` and `name()` use the constant names exactly as written. Renaming a constant
     * changes the string that those methods accept and return.
     */
    MITR_SIMI_BOLD {
        override fun createFont() = Font("ภาษาไทย", R.font.th_mitr_semi_bold)
        override fun code(): String = "th"
    },
    MITR_REGULAR {
        override fun createFont() = Font("ภาษาไทย", R.font.th_mitr_regular)
        override fun code(): String = "th"
    },
    CHAKRA_CHONBURI_REGULAR {
        override fun createFont() = Font("ภาษาไทย", R.font.th_chonburi_regular)
        override fun code(): String = "th"
    },
    CHAKRA_CHARMONMAN_REGULAR {
        override fun createFont() = Font("ภาษาไทย", R.font.th_charmonman_regular)
        override fun code(): String = "th"
    },
    CHAKRA_CHARMONMAN_BOLD {
        override fun createFont() = Font("ภาษาไทย", R.font.th_charmonman_bold)
        override fun code(): String = "th"
    },
    CHAKRA_PETCH_REGULAR {
        override fun createFont() = Font("ภาษาไทย", R.font.th_chakra_petch_regular)
        override fun code(): String = "th"
    },
    CHAKRA_PETCH_ITALIC {
        override fun createFont() = Font("ภาษาไทย", R.font.th_chakra_petch_italic)
        override fun code(): String = "th"
    },
    CHAKRA_PETCH_BOLD {
        override fun createFont() = Font("ภาษาไทย", R.font.th_chakra_petch_bold)
        override fun code(): String = "th"
    },

    // Japanese Font
    JP_KOSUGI_MARU {
        // The Japanese constants use the key "jp". Any caller that compares keys must use this
        // exact string.
        override fun createFont() = Font("日本語", R.font.kosugi_maru)
        override fun code(): String = "jp"
    },
    JP_M_PLUS_PLUS {
        override fun createFont() = Font("日本語", R.font.m_plus_medium)
        override fun code(): String = "jp"
    },
    JP_SAWAWRABI_GOTHIC {
        override fun createFont() = Font("日本語", R.font.sawarabi_gothic_)
        override fun code(): String = "jp"
    },
    JP_SAWAWRABI_MINCHO {
        override fun createFont() = Font("日本語", R.font.sawarabi_mincho)
        override fun code(): String = "jp"
    },


    // Korean Font
    BLACK_HAN_SANS {
        // Some Korean constants carry a `KO_` prefix and some do not. All five return "ko", so the
        // prefix plays no part in grouping.
        override fun createFont() = Font("한국어", R.font.black_han_sans)
        override fun code(): String = "ko"
    },
    NANUM_BRUSH_SCRIPT {
        override fun createFont() = Font("한국어", R.font.nanum_brush_script)
        override fun code(): String = "ko"
    },
    NANUM_GOTHIC_BOLD {
        override fun createFont() = Font("한국어", R.font.nanum_gothic_bold)
        override fun code(): String = "ko"
    },
    KO_NANUM_GOTHIC_CODING {
        override fun createFont() = Font("한국어", R.font.nanum_gothic_coding)
        override fun code(): String = "ko"
    },
    KO_NANUM_PEN_SCRIPT {
        override fun createFont() = Font("한국어", R.font.nanum_pen_script)
        override fun code(): String = "ko"
    },

    // English Font
    DANCING_SCRYPE {
        // This is the first of the two "en" runs. More English entries follow after the Khmer
        // block, starting at `PACIFIC`.
        override fun createFont() = Font("English", R.font.dancing_script)
        override fun code(): String = "en"
    },
    MERIENDA {
        override fun createFont() = Font("English", R.font.merienda)
        override fun code(): String = "en"
    },

    // Khmer Font
    KM_ANKGOR {
        // From here through `CONTENT`, every constant returns "km". The label text is not the same
        // for every one of them, so grouping must go by `code()`.
        override fun createFont() = Font("ភាសារខ្មែរ", R.font.km_angkor_regular)
        override fun code(): String = "km"
    },
    KM_BOKOR_REGULAR {
        override fun createFont() = Font("ភាសារខ្មែរ", R.font.km_bokor_regular)
        override fun code(): String = "km"
    },
    KM_CHENLA_REGULAR {
        override fun createFont() = Font("ភាសារខ្មែរ", R.font.km_chenla_regular)
        override fun code(): String = "km"
    },
    KM_FASTHAND_REGULAR {
        override fun createFont() = Font("ភាសារខ្មែរ", R.font.km_fasthand_regular)
        override fun code(): String = "km"
    },
    KM_KDAM_THMOR_REGULAR {
        override fun createFont() = Font("ភាសារខ្មែរ", R.font.km_kdam_thmor_regular)
        override fun code(): String = "km"
    },
    KM_METAL_REGULAR {
        override fun createFont() = Font("ភាសារខ្មែរ", R.font.km_metal_regular)
        override fun code(): String = "km"
    },
    KM_MOULPALI_REGULAR {
        override fun createFont() = Font("ភាសារខ្មែរ", R.font.km_moulpali_regular)
        override fun code(): String = "km"
    },
    KM_NOKORA_REGULAR {
        override fun createFont() = Font("ភាសារខ្មែរ", R.font.km_nokora_regular)
        override fun code(): String = "km"
    },
    KM_NOKORA_BOLD {
        override fun createFont() = Font("ភាសារខ្មែរ", R.font.km_nokora_bold)
        override fun code(): String = "km"
    },
    KM_PREAH_VIHEA_REGULAR {
        override fun createFont() = Font("ភាសារខ្មែរ", R.font.km_preahvihear_regular)
        override fun code(): String = "km"
    },

    KM_KHMER {
        override fun createFont() = Font("ភាសារខ្មែរ", R.font.km_khmer)
        override fun code(): String = "km"
    },
    KM_SIEMREAP {
        override fun createFont() = Font("ភាសារខ្មែរ", R.font.km_siemreap)
        override fun code(): String = "km"
    },

    KM_BATTAMBONG {
        // The label differs from most "km" entries, but `code()` still returns "km", so this font
        // appears in any list built from the key.
        override fun createFont() = Font("ទភាសារខ្មែរ", R.font.km_battambang)
        override fun code(): String = "km"
    },
    KM_BAYON {
        override fun createFont() = Font("ភាសារខ្មែរ", R.font.km_bayon)
        override fun code(): String = "km"
    },
    KM_KOULEN {
        override fun createFont() = Font("ភាសារខ្មែរ", R.font.km_koulen)
        override fun code(): String = "km"
    },
    KM_KANTUM_RUY {
        override fun createFont() = Font("ភាសារខ្មែរ", R.font.km_kantumruy)
        override fun code(): String = "km"
    },

    KM_HANUMAN {
        // This constant passes a different label from most Khmer entries while still returning
        // "km". Grouping by label and grouping by key therefore give different sets.
        override fun createFont() = Font("ទីក្រុង ភ្នំពេញ", R.font.km_hanuman)
        override fun code(): String = "km"
    },

    KM_ODOR_MEAN_CHEY {
        override fun createFont() = Font("ភាសារខ្មែរ", R.font.km_odor_mean_chey)
        override fun code(): String = "km"
    },

    KM_FREE_HAND {
        override fun createFont() = Font("ភាសារខ្មែរ", R.font.freehand)
        override fun code(): String = "km"
    },

    KM_DANGREK {
        // Like `KM_HANUMAN`, this constant uses the alternate label but the same "km" key.
        override fun createFont() = Font("ទីក្រុង ភ្នំពេញ", R.font.dangrek)
        override fun code(): String = "km"
    },

    KM_ANGKOR {
        override fun createFont() = Font("ភាសារខ្មែរ", R.font.angkor)
        override fun code(): String = "km"
    },

    CONTENT {
        // `CONTENT` has no `KM_` prefix, yet it belongs to the "km" group through `code()`.
        override fun createFont() = Font("ភាសារខ្មែរ", R.font.content)
        override fun code(): String = "km"
    },

    PACIFIC {
        // The "en" group resumes here after the Khmer block. Appending new English fonts anywhere
        // in the list works the same way, because membership depends only on `code()`.
        override fun createFont() = Font("English", R.font.pacifico_regular)
        override fun code(): String = "en"
    },
    ABRIL {
        override fun createFont() = Font("English", R.font.abril_ratface_regular)
        override fun code(): String = "en"
    },
    BANGER {
        override fun createFont() = Font("English", R.font.bangers_regular)
        override fun code(): String = "en"
    },
    SHADOW {
        override fun createFont() = Font("English", R.font.shadows_into_light)
        override fun code(): String = "en"
    },
    SATISFY {
        override fun createFont() = Font("English", R.font.satisfy)
        override fun code(): String = "en"
    },

    PERMANENT {
        override fun createFont() = Font("English", R.font.permanent_marker)
        override fun code(): String = "en"
    },

    INDIE {
        override fun createFont() = Font("English", R.font.indie_flower)
        override fun code(): String = "en"
    },

    NOKORA {
        // `NOKORA` returns "en" and uses `R.font.nokora`. The `KM_NOKORA_*` constants above use
        // separate resources and return "km", so these fonts fall into different language lists.
        override fun createFont() = Font("English", R.font.nokora)
        override fun code(): String = "en"
    },


    EN_BLACK_OPS_ONE_REG {
        // The constants with the `EN_` prefix point at resources with the `en_` prefix, but that
        // prefix carries no logic. The key still comes from the literal in `code()`.
        override fun createFont() = Font("English", R.font.en_black_ops_one_regular)
        override fun code(): String = "en"
    },

    EN_BUNGEE_SHADE_REG {
        override fun createFont() = Font("English", R.font.en_bungee_shade_regular)
        override fun code(): String = "en"
    },

    EN_FASTER_ONE_REG {
        override fun createFont() = Font("English", R.font.en_faster_one_regular)
        override fun code(): String = "en"
    },

    EN_NOTABLE_REG {
        override fun createFont() = Font("English", R.font.en_notable_regular)
        override fun code(): String = "en"
    },

    EN_PIEDRA_REG {
        override fun createFont() = Font("English", R.font.en_piedra_regular)
        override fun code(): String = "en"
    },

    EN_PRESS_START_REG {
        override fun createFont() = Font("English", R.font.en_press_start_2p_regular)
        override fun code(): String = "en"
    },


    EN_RUSSO_ONE_REG {
        override fun createFont() = Font("English", R.font.en_russo_one_regular)
        override fun code(): String = "en"
    },


    EN_RYE_REG {
        override fun createFont() = Font("English", R.font.en_rye_regular)
        override fun code(): String = "en"
    },


    EN_MODAK_ONE_REG {
        override fun createFont() = Font("English", R.font.en_modak_regular)
        override fun code(): String = "en"
    },


    ///Mulish
    MULISH_BOLD {
        // Each weight is its own constant with its own resource id. No shared family object picks
        // the weight, so a font chooser lists bold, medium and regular as separate entries.
        override fun createFont() = Font("English", R.font.mulish_bold)
        override fun code(): String = "en"
    },

    MULISH_MEDIUM {
        override fun createFont() = Font("English", R.font.mulish_medium)
        override fun code(): String = "en"
    },

    MULISH_REGULAR {
        override fun createFont() = Font("English", R.font.mulish_regular)
        override fun code(): String = "en"
    },

    ///Roboto

    ROBOTO_BOLD {
        // The three Roboto weights follow the same pattern as Mulish, with one constant and one
        // resource per weight.
        override fun createFont() = Font("English", R.font.roboto_bold)
        override fun code(): String = "en"
    },

    ROBOTO_MEDIUM {
        override fun createFont() = Font("English", R.font.roboto_medium)
        override fun code(): String = "en"
    },

    ROBOTO_REGULAR {
        override fun createFont() = Font("English", R.font.roboto_regular)
        override fun code(): String = "en"
    },

    ///Roboto Slab

    ROBOTO_SLAB_BOLD {
        // Roboto Slab has its own resources, separate from the plain Roboto entries above.
        override fun createFont() = Font("English", R.font.roboto_slab_bold)
        override fun code(): String = "en"
    },

    ROBOTO_SLAB_MEDIUM {
        override fun createFont() = Font("English", R.font.roboto_slab_medium)
        override fun code(): String = "en"
    },

    ROBOTO_SLAB_REGULAR {
        override fun createFont() = Font("English", R.font.roboto_slab_regular)
        override fun code(): String = "en"
    },

    SORA_BOLD {
        // Sora is the last "en" entry. Adding a constant after it still requires both overrides
        // and a trailing comma before the semicolon.
        override fun createFont() = Font("English", R.font.sora_bold)
        override fun code(): String = "en"
    },

    SORA_MEDIUM {
        override fun createFont() = Font("English", R.font.sora_medium)
        override fun code(): String = "en"
    },

    SORA_REGULAR {
        override fun createFont() = Font("English", R.font.sora_regular)
        override fun code(): String = "en"
    },

    /**
     * The semicolon ends the constant list. Kotlin requires it before an enum declares any members
     * of its own, such as the abstract methods below.
     */
    ;

    /**
     * This is abstract, so there is no default and every constant must say which resource it
     * loads. Callers get a fresh `Font` from each call.
     */
    abstract fun createFont(): Font
    /**
     * Returns the language key that callers use to group the constants. The values in use are
     * "th", "jp", "ko", "en" and "km", and comparisons against them must match exactly.
     */
    abstract fun code(): String

}
