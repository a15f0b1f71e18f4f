/*
 * Builds named events with JSON params and sends them only to the log, as one JSON line. send and
 * put are aliases for sendEvent and addParam.
 */
package core

import logging.Logger
import org.json.JSONObject

/**
 * Analytics events; a sent event's JSON goes to the log.
 */
class AnalyticsService {
    fun createEvent(name: String) = Event(name)

    fun sendEvent(event: Event) {
        Logger.info(TAG, event.toString())
    }

    fun send(event: Event) = sendEvent(event)

    class Event(val name: String) {
        private val params = JSONObject()

        fun addParam(key: String?, value: Any?) {
            // A null key returns early, so that param is skipped without error.
            params.put(key ?: return, value)
        }

        fun put(key: String, value: Any?) = addParam(key, value)

        // For example an SDK_ERROR event with error x prints
        // {"event":"SDK_ERROR","params":{"error":"x"}}.
        override fun toString(): String = JSONObject().put("event", name).put("params", params).toString()
    }

    companion object {
        const val TAG = "SdkEvent"
    }
}
