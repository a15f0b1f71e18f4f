package response

import core.ObjectFactory
import org.json.JSONObject

/** A model read from a JSON object; a JSON null reads as null. */
open class JsonModel(protected val json: JSONObject, val objectFactory: ObjectFactory) {
    /**
     * Missing keys and JSON null both read as null.
     */
    operator fun get(key: String): Any? = json.opt(key).takeUnless { it == JSONObject.NULL }
}
