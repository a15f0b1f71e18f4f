/*
 * Posts the phone number and session id to the saved-instruments endpoint, sending the token as
 * bearer authorization.
 */
package network

import core.ObjectFactory
import org.json.JSONObject

object SavedInstrumentsApi {
    suspend fun fetch(
        objectFactory: ObjectFactory,
        token: String,
        phoneNumber: String?,
        baseUrl: String,
        sessionId: String?
    ): NetworkResponse {
        // JSONObject.put with a null value removes the key, so a null phone number or session id
        // is left out of the body.
        val body = JSONObject().put("phoneNumber", phoneNumber).put("sessionId", sessionId).toString()
        return HttpRequestExecutor.execute(
            NetworkClientFactory.create(objectFactory),
            "$baseUrl/apis/pg/sdk/v1/saved-instruments",
            body,
            mapOf("Authorization" to "Bearer $token")
        )
    }
}
