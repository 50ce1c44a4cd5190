/*
 * Stand-in for Google Play services' Tasks API, which is not served here: a task that has already
 * finished, with a result or a failure. Only the members the SDK calls.
 */
package com.google.android.gms.tasks

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

class Task<T> private constructor(private val result: T?, private val exception: Exception?) {

    fun addOnSuccessListener(listener: OnSuccessListener<in T>): Task<T> {
        @Suppress("UNCHECKED_CAST")
        if (exception == null) listener.onSuccess(result as T)
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<T> {
        exception?.let { listener.onFailure(it) }
        return this
    }

    /**
     * The result, or the failure itself when it is an [type], else wrapped.
     */
    fun <X : Throwable> getResult(type: Class<X>): T {
        if (exception != null) {
            throw if (type.isInstance(exception)) type.cast(exception) else RuntimeException(exception)
        }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    companion object {
        fun <T> forResult(result: T): Task<T> = Task(result, null)

        fun <T> forException(exception: Exception): Task<T> = Task(null, exception)
    }
}
