package util

import core.ObjectFactory
import org.json.JSONObject

/**
 * Makes a JSON-backed model from its text: the class takes the parsed object and the factory.
 */
object JsonParser {
    /**
     * The type needs a public (JSONObject, ObjectFactory) constructor, or this throws
     * NoSuchMethodException; text that is not a JSON object throws JSONException.
     */
    @JvmStatic
    fun <T> parse(json: String, objectFactory: ObjectFactory, type: Class<T>): T =
        type.getConstructor(JSONObject::class.java, ObjectFactory::class.java)
            .newInstance(JSONObject(json), objectFactory)
}
