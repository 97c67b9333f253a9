// Stand-in for Firebase Storage, written for this project: uploads are kept as files on this machine.
package com.google.firebase.storage

import com.google.android.gms.tasks.Task
import java.io.File

/** Files live under system property storage.dir (default: firebase-storage in java.io.tmpdir). */
class FirebaseStorage private constructor(private val dir: File) {

    fun getReference(location: String) = StorageReference(File(dir, location))

    internal companion object {
        val instance by lazy {
            FirebaseStorage(File(System.getProperty("storage.dir")
                ?: File(System.getProperty("java.io.tmpdir"), "firebase-storage").path))
        }
    }
}

class StorageReference internal constructor(private val file: File) {

    /** Writes [bytes] to the file now; a write failure fails the returned task. */
    fun putBytes(bytes: ByteArray): Task<File> = Task.of {
        file.parentFile?.mkdirs()
        file.writeBytes(bytes)
        file
    }
}
