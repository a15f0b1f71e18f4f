package core

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes the waiting coroutine with a fetch's raw response.
 */
class ApiResultCallback(private val continuation: Continuation<String>) {
    /**
     * Call at most once; resuming a continuation twice throws IllegalStateException.
     */
    fun onResult(response: String) = continuation.resume(response)
}
