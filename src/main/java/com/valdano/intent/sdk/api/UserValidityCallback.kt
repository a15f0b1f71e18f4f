/*
 * Receives whether the checked phone number belongs to a payment app user.
 */
package com.valdano.intent.sdk.api

@MerchantAPI
fun interface UserValidityCallback {
    fun onResponse(status: UserValidityStatus)
}
