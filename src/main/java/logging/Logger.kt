/*
 * Static wrappers over android.util.Log that Java and Kotlin callers can both use.
 */
package logging

import android.util.Log

/**
 * The SDK's log over android.util.Log.
 */
object Logger {
    @JvmStatic
    @JvmOverloads
    fun debug(tag: String, message: String, throwable: Throwable? = null) {
        Log.d(tag, message, throwable)
    }

    @JvmStatic
    fun info(tag: String, message: String) {
        Log.i(tag, message)
    }

    @JvmStatic
    fun error(tag: String, message: String) {
        Log.e(tag, message)
    }

    @JvmStatic
    fun log(tag: String, message: String, throwable: Throwable?) {
        // Unlike debug, this writes at info level while still attaching the throwable.
        Log.i(tag, message, throwable)
    }
}
