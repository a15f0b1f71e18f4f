/*
 * Payment mode that asks for a saved instrument, sent as a list of constraints holding one entry.
 */
package com.valdano.intent.sdk.api.models.transaction.paymentMode

import org.json.JSONArray
import org.json.JSONObject

class PpeIntentPaymentMode(
    private val instrumentType: String,
    private val instrumentId: String?
) : PaymentMode(BelreBexPaymentModeType.PPE_INTENT) {
    companion object {}

        override fun getJsonRepresentation(): JSONObject {
            return super.getJsonRepresentation().apply {
                // The savedInstrumentConstraints array always holds exactly one object built from
                // the two fields.
                put("savedInstrumentConstraints", JSONArray().apply {
                    put(
                        JSONObject().apply {
                            put("type", instrumentType)
                            // id is left out when instrumentId is null, so the entry then holds
                            // only the type.
                            instrumentId?.let { put("id", instrumentId) }
                        }
                    )
                })
        }
    }
}
