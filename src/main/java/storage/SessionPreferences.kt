package storage

import android.content.Context
import android.content.SharedPreferences
import core.ObjectFactory

/** The SDK's session values, kept in the app's shared preferences. */
class SessionPreferences(private val objectFactory: ObjectFactory) {
    /**
     * Throws NullPointerException while the factory has no context.
     */
    fun getSharedPreferences(): SharedPreferences =
        objectFactory.context!!.getSharedPreferences("sdk_session", Context.MODE_PRIVATE)

    fun put(key: String, value: String?) {
        // apply writes asynchronously; a null value removes the key.
        getSharedPreferences().edit().putString(key, value).apply()
    }
}
