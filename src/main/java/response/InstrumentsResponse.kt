package response

import core.ObjectFactory
import org.json.JSONObject

/** The saved-instruments answer: type, consent URL, session id, instrument list and params. */
class InstrumentsResponse(json: JSONObject, objectFactory: ObjectFactory) : JsonModel(json, objectFactory) {
    var instrumentsCache: List<SavedInstrument>? = null

    /**
     * A missing or non-object params reads as an empty model, never null.
     */
    fun params(): JsonModel = JsonModel(json.optJSONObject("params") ?: JSONObject(), objectFactory)
}
