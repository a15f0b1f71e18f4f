/*
 * Net banking payment mode whose JSON is the base type field plus the chosen bank id.
 */
package com.valdano.intent.sdk.api.models.transaction.paymentMode

import org.json.JSONObject

class NetBankingPaymentMode(
    val bankId : String
) : PaymentMode(BelreBexPaymentModeType.NET_BANKING) {
    companion object {}

    override fun getJsonRepresentation(): JSONObject {
        return super.getJsonRepresentation().apply {
            // This is added to the object built by PaymentMode, so both keys are present.
            put("bankId", bankId)
        }
    }
}
