// In-memory stand-in for Firebase's Task, written for this project.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

/**
 * A finished result or failure. Listeners are posted to the main looper, as Firebase does, so
 * they run after the caller returns.
 */
class Task<T> private constructor(private val result: T?, private val exception: Exception?) {

    private val main = Handler(Looper.getMainLooper())

    @Suppress("UNCHECKED_CAST")
    fun addOnSuccessListener(listener: (T) -> Unit): Task<T> {
        if (exception == null) main.post { listener(result as T) }
        return this
    }

    fun addOnFailureListener(listener: (Exception) -> Unit): Task<T> {
        exception?.let { main.post { listener(it) } }
        return this
    }

    /** Runs [continuation] on the result now; a failure passes on to the returned task. */
    @Suppress("UNCHECKED_CAST")
    fun <R> onSuccessTask(continuation: (T) -> Task<R>): Task<R> =
        if (exception == null) continuation(result as T) else Task(null, exception)

    companion object {
        /** Runs [work] now; an exception from it fails the task. */
        fun <T> of(work: () -> T): Task<T> =
            try { Task(work(), null) } catch (e: Exception) { Task(null, e) }
    }
}
