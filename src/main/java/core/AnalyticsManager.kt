/*
 * Central access to the process-wide ObjectFactory and settings read from it. getObjectFactory
 * creates the factory on first use and stores it in ServiceRegistry, so later calls return that
 * same instance. The environment and flag readers query it, and prefetch copies the gateway config
 * into the ConfigProvider preferences that useOAuthToken reads. fetch runs a UPI Lite request on
 * the IO dispatcher and passes the body to an ApiResultCallback.
 */
package core

import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger
import network.HttpRequestExecutor
import network.NetworkClientFactory
import org.json.JSONObject
import requests.UpiLiteRequest
import util.ConfigProvider
import utils.ApiUrlBuilder

/**
 * Holds the SDK's global factory (in the ServiceRegistry under "ObjectFactory") and the settings
 * read from it.
 */
object AnalyticsManager {
    private const val TAG = "AnalyticsManager"

    @JvmStatic
    fun getObjectFactory(): ObjectFactory {
        // ServiceRegistry instances share one static map, so a new instance still sees the stored
        // factory.
        val registry = ServiceRegistry()
        return registry.get("ObjectFactory") as ObjectFactory?
            ?: synchronized(this) {
                registry.get("ObjectFactory") as ObjectFactory? ?: ObjectFactory().also { registry.put("ObjectFactory", it) }
            }
    }

    @JvmStatic
    fun getEnvironment(objectFactory: ObjectFactory): PhonePeEnvironment =
        (objectFactory["environment"] as String?)?.let { PhonePeEnvironment.valueOf(it) } ?: PhonePeEnvironment.RELEASE

    @JvmStatic
    fun isSimEnabled(objectFactory: ObjectFactory): Boolean =
        getEnvironment(objectFactory) == PhonePeEnvironment.STAGE_SIMULATOR

    @JvmStatic
    fun useOAuthToken(objectFactory: ObjectFactory): Boolean =
        objectFactory.get(ConfigProvider::class.java).store.preferences().getBoolean("use_oauth_token", false)

    /**
     * Fills the config store from the gateway's SDK config; keeps the stored values on failure.
     */
    suspend fun prefetch() {
        val factory = getObjectFactory()
        val url = ApiUrlBuilder.build(factory, "/apis/pg", "/sdk/v1/config")
        try {
            val response = HttpRequestExecutor.execute(NetworkClientFactory.create(factory), url)
            // Any status other than 200, including 204, leaves the stored config untouched.
            if (response.status != 200) return
            val config = JSONObject(response.body)
            val editor = factory.get(ConfigProvider::class.java).store.preferences().edit()
            for (key in config.keys()) {
                // Only Boolean and Int keep their type; for example a long, a double or a nested
                // object is stored as its string form.
                when (val value = config.get(key)) {
                    is Boolean -> editor.putBoolean(key, value)
                    is Int -> editor.putInt(key, value)
                    else -> editor.putString(key, value.toString())
                }
            }
            // apply writes asynchronously, and keys missing from this config keep their earlier
            // values.
            editor.apply()
        } catch (e: Exception) {
            Logger.error(TAG, "config prefetch failed: ${e.message}")
        }
    }

    /**
     * Posts the request off the caller's thread and hands its body to the callback; a failed
     * call hands on an empty body.
     */
    @JvmStatic
    fun fetch(objectFactory: ObjectFactory, request: UpiLiteRequest, callback: ApiResultCallback) {
        // Each call launches its own coroutine in a new scope, so the caller cannot cancel it.
        CoroutineScope(Dispatchers.IO).launch {
            val body = try {
                HttpRequestExecutor.execute(NetworkClientFactory.create(objectFactory), request.url(), request.body()).body
            } catch (e: Exception) {
                // A failure becomes an empty body, which UpiLiteRequest.parseResult reads as not
                // possible.
                Logger.error(TAG, "fetch failed: ${e.message}")
                ""
            }
            callback.onResult(body)
        }
    }
}
