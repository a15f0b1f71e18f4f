package app.instruments

import core.AnalyticsManager
import core.AnalyticsService
import logging.Logger
import com.valdano.intent.sdk.api.ppeInstruments.PhonePeUserAccount

/**
 * Sends the SDK_MERCHANT_CALLBACK_SENT analytics event for ON_CONSENT_NOT_GIVEN
 * and tells the registered provider that consent was not given.
 */
internal object ConsentNotGivenAction {
    suspend fun execute() {
        val paramsMap = mutableMapOf<String, String>()
        paramsMap["merchantCallbackName"] = "ON_CONSENT_NOT_GIVEN"

        // An analytics failure is only logged, so the provider is still notified below.
        try {
            val analyticsService =
                AnalyticsManager.getObjectFactory().get(AnalyticsService::class.java)
            val analyticsHit =
                analyticsService.createEvent("SDK_MERCHANT_CALLBACK_SENT")
            for ((key, value) in paramsMap) {
                analyticsHit.put(key, value)
            }
            analyticsService.sendEvent(analyticsHit)
        } catch (debugEx: Exception) {
            Logger.error("EventDebug", "error in send event")
        }
        // The event is sent even when the provider is null and no provider is notified.
        PhonePeUserAccount.phonePeUserAccountProvider?.onConsentNotGiven()
    }
}
