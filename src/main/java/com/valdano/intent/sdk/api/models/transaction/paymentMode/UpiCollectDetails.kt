/*
 * Sealed choice of how a UPI collect payer is addressed: by VPA or by phone number. Each variant
 * adds its own field to a JSON object that holds the type name. UpiCollectPaymentMode nests that
 * object under "details".
 */
package com.valdano.intent.sdk.api.models.transaction.paymentMode

import org.json.JSONException
import org.json.JSONObject

sealed class UpiCollectDetails(val type : UpiCollectDetailsType) {
    companion object

    @Throws(JSONException::class)
    open fun getJsonRepresentation(): JSONObject {
        return JSONObject().apply {
            put("type", type.name)
        }
    }

    class VPA(val vpa : String) : UpiCollectDetails(UpiCollectDetailsType.VPA) {
        companion object

        @Throws(JSONException::class)
        override fun getJsonRepresentation(): JSONObject {
            return super.getJsonRepresentation().apply {
                put("vpa", vpa)
            }
        }
    }

    class Phone(val phoneNumber : String) : UpiCollectDetails(UpiCollectDetailsType.PHONE_NUMBER){
        companion object

        @Throws(JSONException::class)
        override fun getJsonRepresentation(): JSONObject {
            return super.getJsonRepresentation().apply {
                put("phoneNumber", phoneNumber)
            }
        }
    }
}
