/*
 * Callback pair reporting whether a validation passed, or failed with a message.
 */
package com.valdano.intent.sdk.api.cards

import com.valdano.intent.sdk.api.MerchantAPI

@MerchantAPI
interface ValidationListener {
    fun onValidationSuccess()
    fun onValidationFailure(errorMessage : String)
}
