/*
 * UPI collect payment mode that nests the payer details object and an optional message.
 */
package com.valdano.intent.sdk.api.models.transaction.paymentMode

import org.json.JSONObject

class UpiCollectPaymentMode(
    val details :UpiCollectDetails,
    val message : String? = null
) : PaymentMode(BelreBexPaymentModeType.UPI_COLLECT){
    companion object {}

    override fun getJsonRepresentation(): JSONObject {
        return super.getJsonRepresentation().apply {
            put("details", details.getJsonRepresentation())
            // org.json removes the key when put is given null, so a null message leaves no message
            // field.
            put("message", message)
        }
    }
}
