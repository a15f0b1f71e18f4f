/*
 * Base for payment modes, whose JSON holds the enum name under "type". Subclasses call super and
 * add their own keys.
 */
package com.valdano.intent.sdk.api.models.transaction.paymentMode

import org.json.JSONObject

abstract class PaymentMode(val type: BelreBexPaymentModeType) {
    companion object{
        const val TYPE = "type"
    }

    open fun getJsonRepresentation() : JSONObject{
        return JSONObject().apply {
            put(TYPE, type.name)
        }
    }

}
