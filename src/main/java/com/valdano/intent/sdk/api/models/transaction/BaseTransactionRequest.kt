/*
 * Base request that holds an order id and a token, and whose toString shows only the order id.
 */
package com.valdano.intent.sdk.api.models.transaction

abstract class BaseTransactionRequest(
    open val orderId : String,
    open val token : String
) {
    override fun toString(): String{
        return "orderId = $orderId"
    }
}
