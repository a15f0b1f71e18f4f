package payload

import org.json.JSONObject

/** Builds a JSON request body field by field. */
class B2bPgPayloadBuilder {
    private val payload = JSONObject()

    /**
     * Returns itself for chaining; a null value removes the key.
     */
    fun add(key: String, value: Any?): B2bPgPayloadBuilder = apply { payload.put(key, value) }

    fun toJsonString(): String = payload.toString()
}
