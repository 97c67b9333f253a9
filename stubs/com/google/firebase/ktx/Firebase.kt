// In-memory stand-in for Firebase (the Kotlin entry point), written for this project.
package com.google.firebase.ktx

/** Receiver for the Firebase Kotlin extensions, such as Firebase.storage. */
object Firebase
