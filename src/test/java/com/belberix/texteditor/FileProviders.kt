package com.belberix.texteditor

import androidx.core.content.FileProvider

/**
 * FileProvider keeps its roots in a static cache, while each Robolectric test's app has its own
 * folders: tests that share or pick through it clear the cache first.
 */
fun resetFileProvider() {
    FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
}
