// In-memory stand-in for Firebase (the Storage Kotlin extension), written for this project.
package com.google.firebase.storage.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.FirebaseStorage

/** The one shared [FirebaseStorage]. */
val Firebase.storage: FirebaseStorage
    get() = FirebaseStorage.instance
