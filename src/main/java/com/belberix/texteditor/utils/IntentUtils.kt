/*
 * Turns files into content URIs under one fixed FileProvider authority and opens the system
 * chooser to send them as images; one file and many files share this path and differ only in the
 * action and the extra.
 */
package com.belberix.texteditor.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * Shares files through the app's FileProvider, so they must lie under its configured paths.
 */
object IntentUtils {

    /**
     * Must match the provider authority declared in the manifest, or getUriForFile throws.
     */
    private const val AUTHORITY = "com.belberix.textstyles.provider"

    fun shareImage(context: Context, file: File) {
        val intent = Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uriOf(context, file))
        share(context, intent)
    }

    fun shareImages(context: Context, files: List<File>) {
        val uris = ArrayList(files.map { uriOf(context, it) })
        share(context, Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris))
    }

    private fun uriOf(context: Context, file: File): Uri = FileProvider.getUriForFile(context, AUTHORITY, file)

    private fun share(context: Context, intent: Intent) {
        intent.type = "image/*"
        // Lets the receiving app read the content URIs without direct access to the files.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent, "Share Image"))
    }
}
