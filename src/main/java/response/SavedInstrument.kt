/*
 * One saved instrument read from JSON; a missing isAvailable field reads as false.
 */
package response

import core.ObjectFactory
import org.json.JSONObject

class SavedInstrument(json: JSONObject, objectFactory: ObjectFactory) : JsonModel(json, objectFactory) {
    val isAvailable: Boolean
        get() = json.optBoolean("isAvailable")
}
