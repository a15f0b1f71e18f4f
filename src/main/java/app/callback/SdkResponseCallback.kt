package app.callback

import core.AnalyticsManager
import core.AnalyticsService
import logging.Logger
import com.valdano.intent.sdk.api.ShowPhonePeCallback
import org.json.JSONObject

/**
 * Passes the "result" flag of a JSON response to the ShowPhonePeCallback.
 * An empty or unparsable response is reported as true; a parse failure is
 * also sent as an SDK_ERROR analytics event.
 */
internal class SdkResponseCallback(private val mCallback: ShowPhonePeCallback) : (String?) -> Unit {

    /**
     * Null and empty input skip parsing and fall through to the final onResponse(true).
     */
    override fun invoke(responseStr: String?) {
        if (responseStr != null && responseStr.isNotEmpty()) {
            try {
                val json = JSONObject(responseStr)
                // A missing "result" key defaults to true, so a response without the flag still
                // counts as success.
                val result = json.optBoolean("result", true)
                mCallback.onResponse(result)
                // Returning here keeps the fallback below from calling onResponse a second time.
                return
            } catch (e: Exception) {
                val paramsMap = mutableMapOf<String, String>()
                paramsMap["error"] = e.message ?: ""
                // An analytics failure is only logged, so the callback below still gets its
                // answer.
                try {
                    val analyticsService = AnalyticsManager.getObjectFactory().get(AnalyticsService::class.java)
                    val analyticsHit = analyticsService.createEvent("SDK_ERROR")
                    for ((key, value) in paramsMap) {
                        analyticsHit.put(key, value)
                    }
                    analyticsService.sendEvent(analyticsHit)
                } catch (debugEx: Exception) {
                    Logger.error("EventDebug", "error in send event")
                }
            }
        }
        // Reached on null, empty or unparsable input; every path calls onResponse exactly once.
        mCallback.onResponse(true)
    }
}
