/*
 * Turns each step of the saved-instruments and linking flow into a named analytics event with
 * string params. The public methods only choose an event name and add one identifying key to the
 * caller's metadata. Merchant callbacks all share the SDK_MERCHANT_CALLBACK_SENT event and differ
 * by merchantCallbackName. Everything goes through send, which gets the factory's
 * AnalyticsService, copies the params into a new event and sends it.
 */
package com.valdano.intent.sdk.api.ppeInstruments

import com.valdano.intent.sdk.api.ppeInstruments.models.LinkButtonHideReason
import core.AnalyticsManager
import core.AnalyticsService
import logging.Logger
import sdk.SdkApiName

/** The analytics events of the saved-instruments and account-linking flow. */
internal object SdkEventEmitter {
    fun sendSdkApiCalledOnMerchantCallback(sdkApiName: SdkApiName) =
        send("SDK_API_CALLED", mapOf("sdkApiName" to sdkApiName.name))

    /**
     * Map plus a pair replaces an existing key, so sdkApiName overrides a same-named entry in
     * metaData; the same holds for error and merchantCallbackName below.
     */
    fun sendSdkApiCalledOnPpeApp(sdkApiName: SdkApiName, metaData: Map<String, String>) =
        send("SDK_API_CALLED_ON_PPE_APP", metaData + ("sdkApiName" to sdkApiName.name))

    fun sendPhonePeAppLaunched(metaData: Map<String, String>) = send("PPE_APP_LAUNCHED", metaData)

    fun sendPhonePeAppReturnedResult(metaData: Map<String, String>) = send("PPE_APP_RETURNED_RESULT", metaData)

    fun sendOnShowLinkButtonMerchantCallback() = sendMerchantCallback("SHOW_LINK_BUTTON")

    fun sendOnConsentGivenMerchantCallback() = sendMerchantCallback("ON_CONSENT_GIVEN")

    fun sendOnHideLinkButtonMerchantCallback(reason: LinkButtonHideReason) =
        sendMerchantCallback("HIDE_LINK_BUTTON", mapOf("hideReason" to reason.name))

    fun sendOnInstrumentsReadyMerchantCallback(metaData: Map<String, String>) =
        sendMerchantCallback("ON_INSTRUMENTS_READY", metaData)

    fun sendPhonePeUserAccountSdkError(error: String, metaData: Map<String, String>) =
        send("SDK_ERROR", metaData + ("error" to error))

    private fun sendMerchantCallback(name: String, metaData: Map<String, String> = emptyMap()) =
        send("SDK_MERCHANT_CALLBACK_SENT", metaData + ("merchantCallbackName" to name))

    private fun send(eventName: String, params: Map<String, String>) {
        try {
            val analyticsService = AnalyticsManager.getObjectFactory().get(AnalyticsService::class.java)
            val event = analyticsService.createEvent(eventName)
            for ((key, value) in params) {
                event.put(key, value)
            }
            analyticsService.sendEvent(event)
        } catch (e: Exception) {
            Logger.error("EventDebug", "error in send event")
        }
    }
}
