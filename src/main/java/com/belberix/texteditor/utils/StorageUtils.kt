package com.belberix.texteditor.utils

object StorageUtils {

    fun getFirebaseUrl(location: String): String {
        // Builds a Firebase Storage download link. alt=media returns the file bytes, not metadata.
        return "https://firebasestorage.googleapis.com/v0/b/storage-bucket.example/o/$location?alt=media"
    }
}
