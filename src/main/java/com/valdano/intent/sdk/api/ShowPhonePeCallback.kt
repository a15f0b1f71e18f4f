/*
 * Receives the payment app's answer on whether to show its button.
 */
package com.valdano.intent.sdk.api

@MerchantAPI
fun interface ShowPhonePeCallback {
    fun onResponse(result: Boolean)
}
