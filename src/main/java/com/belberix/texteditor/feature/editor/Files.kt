/*
 * File helpers for the editor. pickedExistingPicture copies a content or file URI into a cache
 * subfolder, naming the file from the current time and an extension taken from the MIME type or
 * path. It returns null when no stream opens or an IOException occurs. Other helpers prepare a
 * fresh cache file path or save a bitmap as PNG into a given folder.
 */
package com.belberix.texteditor.feature.editor

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object Files {

    fun pickedExistingPicture(context: Context, photoUri: Uri): File? {
        return try {
            val pictureInputStream = context.contentResolver.openInputStream(photoUri)

            // use closes the input stream whether the copy succeeds or throws.
            if (pictureInputStream != null) pictureInputStream.use {
                val directory = tempImageDirectory(context)
                val file = createFile(context, directory, photoUri)

                file.createNewFile()

                writeToFile(pictureInputStream, file)
                file
            } else {
                null
            }
        } catch (e: IOException) {

            null
        }
    }

    private fun createFile(context: Context, directory: File, photoUri: Uri): File {
        return File(
            directory,
            "${generateFileName()}.${getMimeType(context, photoUri)}"
        )
    }

    /**
     * For content URIs the extension comes from the resolver's MIME type. If no extension is
     * found, null is inserted into the name template as the text "null".
     */
    private fun getMimeType(context: Context, uri: Uri): String? {
        return if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            MimeTypeMap.getSingleton().getExtensionFromMimeType(context.contentResolver.getType(uri))
        } else {
            MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(File(uri.path ?: "")).toString())
        }
    }

    private fun tempImageDirectory(context: Context): File {
        val directory = File(context.cacheDir, "sunto")

        if (!directory.exists()) {
            directory.mkdirs()
        }

        return directory
    }

    private fun generateFileName(): String {
        return "ei_${System.currentTimeMillis()}"
    }

    /**
     * Any existing file with this name is deleted, and only the path is returned. The file itself
     * is not created here.
     */
    fun createCacheFile(context: Context, filename: String): File {
        val file = File(context.cacheDir, filename)
        if (file.exists()) {
            file.delete()
        }

        return file
    }

    /**
     * Copies in 1 KB chunks until read returns -1 at end of stream. The output is closed even when
     * the copy fails, and an IOException reaches the caller, which closes the input.
     */
    private fun writeToFile(inputStream: InputStream?, file: File) {
        if (inputStream == null) return
        FileOutputStream(file).use { outputStream ->
            var read: Int
            val bytes = ByteArray(1024)

            read = inputStream.read(bytes)
            while (read > 0) {
                outputStream.write(bytes, 0, read)
                read = inputStream.read(bytes)
            }
        }
    }

    fun saveToStorage(parentPath: File, bitmap: Bitmap) {
        try {
            // Dividing by 200 gives the same name for saves within one 200 ms window. For example,
            // times 1000 and 1199 both give 5.png, and the later save overwrites the earlier one.
            val fileName = "${(System.currentTimeMillis() / 200)}.png"
            val file = File(parentPath, fileName)
            FileOutputStream(file).use { fOut ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 70, fOut)
            }
        } catch (e: Exception) {
            // Failures are only printed, so the caller cannot tell whether the file was written.
            e.printStackTrace()
        }
    }
}
