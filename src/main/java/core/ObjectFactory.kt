package core

import android.annotation.SuppressLint
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import payload.B2bPgPayloadBuilder

/**
 * The SDK's values (set by SDK init and by the bridge) and the services made from them, one
 * instance of each class. Only the values travel in a Parcel; services are made again on demand.
 */
class ObjectFactory() : Parcelable {
    private val values = HashMap<String, Any?>()
    private val services = HashMap<Class<*>, Any>()

    val context: Context?
        get() = appContext

    /**
     * Instance values win; the shared flags are read only when the key is absent or holds null.
     */
    operator fun get(key: String): Any? = synchronized(values) { values[key] } ?: flags[key]

    operator fun set(key: String, value: Any?) {
        synchronized(values) { values[key] = value }
    }

    /** Services take this factory in their constructor, or nothing. */
    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(type: Class<T>): T = synchronized(services) {
        // Built under the services lock, so each class is created once per factory.
        services.getOrPut(type) {
            try {
                // Tries the factory constructor, then the no-argument one; if neither exists,
                // NoSuchMethodException propagates.
                type.getConstructor(ObjectFactory::class.java).newInstance(this)
            } catch (e: NoSuchMethodException) {
                type.getConstructor().newInstance()
            }!!
        } as T
    }

    fun createParser(status: String): B2bPgPayloadBuilder = B2bPgPayloadBuilder().apply { add("status", status) }

    private constructor(parcel: Parcel) : this() {
        // Only values are restored; services start empty and flags stay process-wide.
        parcel.readMap(values, ObjectFactory::class.java.classLoader)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Every value must be a type Parcel.writeMap accepts, or writing throws.
        synchronized(values) { dest.writeMap(values) }
    }

    override fun describeContents(): Int = 0

    companion object {
        /** Null until SDK init has run. */
        @SuppressLint("StaticFieldLeak")
        @JvmStatic
        var appContext: Context? = null

        private val flags = java.util.concurrent.ConcurrentHashMap<String, Any>()

        @JvmStatic
        fun put(key: String, value: Any?) = setFlag(key, value)

        @JvmStatic
        fun setFlag(key: String, value: Any?) {
            // A null value removes the flag, since ConcurrentHashMap cannot hold null.
            if (value == null) flags.remove(key) else flags[key] = value
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<ObjectFactory> {
            override fun createFromParcel(parcel: Parcel) = ObjectFactory(parcel)
            override fun newArray(size: Int) = arrayOfNulls<ObjectFactory>(size)
        }
    }
}
