package requests

import core.ObjectFactory
import org.json.JSONObject
import utils.ApiUrlBuilder

/** Asks the gateway whether UPI Lite can pay the amount for the sub-entity. */
class UpiLiteRequest(private val objectFactory: ObjectFactory, private val subEntityId: String, private val amount: Long) {
    fun url(): String = ApiUrlBuilder.build(objectFactory, "/apis/pg", "/sdk/v1/upi-lite/check")

    /**
     * The amount is a JSON number: for example {"subEntityId":"s1","amount":150}.
     */
    fun body(): String = JSONObject().put("subEntityId", subEntityId).put("amount", amount).toString()

    /** An empty or unparsable answer means not possible. */
    fun parseResult(response: String): Boolean =
        try {
            // A missing possible field reads as false.
            JSONObject(response).optBoolean("possible")
        } catch (e: Exception) {
            false
        }
}
