/*
 * Loads the saved instruments for PhonePeUserAccount: it reads the base URL and the stored session
 * id, calls the saved-instruments API, parses the body into InstrumentsResponse and hands it to
 * handleApiResponse, whose returned string becomes the logged status. A blank base URL or a null
 * response is reported through sendInstrumentsReadyCallback with a result code. Analytics events
 * mark the start and the result of the call, and a failure to send them is only logged.
 */
package app.instruments

import core.AnalyticsManager
import core.AnalyticsService
import logging.Logger
import util.JsonParser
import response.InstrumentsResponse
import storage.SessionPreferences
import utils.ApiUrlBuilder
import com.valdano.intent.sdk.api.ppeInstruments.PhonePeUserAccount
import com.valdano.intent.sdk.api.ppeInstruments.models.InstrumentsResultCode

/**
 * Fetches the saved instruments and reports the outcome through
 * PhonePeUserAccount, sending analytics events for the start and the
 * result of the API call.
 */
internal object SavedInstrumentsFetcher {
    suspend fun fetch() {
        val baseUrl = ApiUrlBuilder.getBaseUrl(PhonePeUserAccount.objectFactory)
        val sharedPref = PhonePeUserAccount.objectFactory.get(SessionPreferences::class.java).getSharedPreferences()
        val sessionId = sharedPref.getString("sessionId", null)
        // Stays "FAILED" unless handleApiResponse replaces it, so the timeout path reports
        // "FAILED" as its status.
        var logString: String? = "FAILED"
        // A null or blank URL returns before either analytics event, so APP_COMM_FAILED is the
        // only report.
        if (baseUrl == null || baseUrl.isBlank()) {
            PhonePeUserAccount.sendInstrumentsReadyCallback(InstrumentsResultCode.APP_COMM_FAILED)
            return
        } else {
            try {
                val analyticsService =
                    AnalyticsManager.getObjectFactory().get(AnalyticsService::class.java)
                val analyticsHit =
                    analyticsService.createEvent("SAVED_INSTRUMENTS_API_CALL_STARTED")
                analyticsService.sendEvent(analyticsHit)
            } catch (debugEx: Exception) {
                Logger.error("EventDebug", "error in send event")
            }
            val response = PhonePeUserAccount.startGetSavedInstrumentsApiCall(baseUrl, sessionId)
            // A null response is treated as a timeout.
            if (response == null) {
                Logger.debug("PhonePeUserAccount", "api timeout", null)
                PhonePeUserAccount.sendInstrumentsReadyCallback(InstrumentsResultCode.API_TIME_OUT)
            } else {
                Logger.debug("PhonePeUserAccount", "reading response", null)
                val instrumentsResponse = JsonParser.parse(
                    response.body,
                    PhonePeUserAccount.objectFactory,
                    InstrumentsResponse::class.java
                )
                logString = PhonePeUserAccount.handleApiResponse(instrumentsResponse, response)
            }
        }
        val paramsMap = mutableMapOf<String, String>()
        // A null status from handleApiResponse is sent as an empty string.
        paramsMap["status"] = logString ?: ""
        try {
            val analyticsService =
                AnalyticsManager.getObjectFactory().get(AnalyticsService::class.java)
            val analyticsHit = analyticsService.createEvent("SAVED_INSTRUMENTS_API_CALL_RESULT")
            for ((key, value) in paramsMap) {
                analyticsHit.put(key, value)
            }
            analyticsService.sendEvent(analyticsHit)
        } catch (debugEx: Exception) {
            Logger.error("EventDebug", "error in send event")
        }
    }
}
