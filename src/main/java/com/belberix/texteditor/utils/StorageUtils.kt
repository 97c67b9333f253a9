package com.belberix.texteditor.utils

object StorageUtils {

    fun getFirebaseUrl(location: String): String {
        // Builds a download link from system property storage.url (%s is the location); the default is
        // a Firebase Storage link, where alt=media returns the file bytes, not metadata.
        return System.getProperty("storage.url", "https://firebasestorage.googleapis.com/v0/b/storage-bucket.example/o/%s?alt=media").format(location)
    }
}
