package core

/**
 * Process-wide entries by name; "ObjectFactory" holds the SDK's global factory.
 */
class ServiceRegistry {
    fun put(name: String, value: Any?) {
        // A null value removes the entry, since the map cannot hold null.
        if (value == null) entries.remove(name) else entries[name] = value
    }

    fun get(name: String): Any? = entries[name]

    private companion object {
        val entries = java.util.concurrent.ConcurrentHashMap<String, Any>()
    }
}
