/*
 * Builds the default client: a JSON content type, a 30-second timeout, and merchant and app id
 * headers taken from the factory.
 */
package network

import core.ObjectFactory

/** Timeout and the headers every SDK request carries. */
class NetworkClient(val headers: Map<String, String>, val timeoutMs: Int)

object NetworkClientFactory {
    private const val DEFAULT_TIMEOUT_MS = 30_000

    @JvmStatic
    fun create(objectFactory: ObjectFactory?): NetworkClient {
        val headers = mutableMapOf("Content-Type" to "application/json")
        (objectFactory?.get("com.valdano.android.sdk.MerchantId") as String?)?.let { headers["X-MERCHANT-ID"] = it }
        (objectFactory?.get("com.valdano.android.sdk.AppId") as String?)?.let { headers["X-APP-ID"] = it }
        return NetworkClient(headers, DEFAULT_TIMEOUT_MS)
    }
}
