/*
 * Transaction request that adds a payment mode to the order id and token it passes up to the base
 * class.
 */
package com.valdano.intent.sdk.api.models.transaction

import com.valdano.intent.sdk.api.models.transaction.paymentMode.PaymentMode

class TransactionRequest(
    override val orderId : String,
    override val token : String,
    val paymentMode : PaymentMode,
) : BaseTransactionRequest(orderId, token){
    override fun toString(): String {
        // The output joins the payment mode type with the base text, so the token is still left
        // out.
        return "paymentMode = ${paymentMode.type} | " + super.toString()
    }
}
