/*
 * Builds an APP_INTENT_LAUNCH event through the AnalyticsService from AnalyticsManager's object
 * factory, sets its status and detail (a null detail becomes an empty string) and sends it. Any
 * exception is only logged, so callers never see a failure.
 */
package utils

import core.AnalyticsManager
import core.AnalyticsService
import logging.Logger

/** Sends the app-intent launch event with its status and detail. */
object Analytics {
    @JvmStatic
    fun log(status: String, detail: String?) {
        try {
            val analyticsService = AnalyticsManager.getObjectFactory().get(AnalyticsService::class.java)
            val event = analyticsService.createEvent("APP_INTENT_LAUNCH")
            event.put("status", status)
            event.put("detail", detail ?: "")
            analyticsService.sendEvent(event)
        } catch (e: Exception) {
            Logger.error("EventDebug", "error in send event")
        }
    }
}
