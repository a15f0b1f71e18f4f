/*
 * UPI intent payment mode naming the target app; its JSON is the type plus targetApp.
 */
package com.valdano.intent.sdk.api.models.transaction.paymentMode

import org.json.JSONObject

class UpiIntentPaymentMode(
    val targetApp : String
) : PaymentMode(BelreBexPaymentModeType.UPI_INTENT)  {
    companion object {}

    override fun getJsonRepresentation(): JSONObject {
        return super.getJsonRepresentation().apply {
            put("targetApp", targetApp)
        }
    }
}
