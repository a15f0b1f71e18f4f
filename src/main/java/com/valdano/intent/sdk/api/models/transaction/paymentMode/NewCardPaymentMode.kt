/*
 * Card payment mode that builds a 3DS card payload, sending card number and CVV encrypted with
 * CardDataEncryptor when a key is given.
 */
package com.valdano.intent.sdk.api.models.transaction.paymentMode

import abc.CardDataEncryptor
import org.json.JSONObject

class NewCardPaymentMode(
    val cardNumber : String,
    val cardHolderName: String,
    val cvv : String,
    val expiryMonth: String,
    val expiryYear: String,
    val merchantUserId : String,
    private val encryptionKeyId : Long? = null,
    private val encryptionKey: String? = null,
) : PaymentMode(BelreBexPaymentModeType.CARD){

    /**
     * Card fields are nested under cardDetails, next to type, authMode and merchantUserId. The key
     * names depend on the key: a null or blank key gives cardNumber and cvv, and a set key gives
     * encryptedCardNumber and encryptedCvv.
     */
    override fun getJsonRepresentation(): JSONObject {
        return super.getJsonRepresentation().apply {
            put("authMode","3DS")
            val cardDetails = JSONObject().apply {
                // Card number and CVV are sent encrypted only when an encryption key is present
                val pair = if(encryptionKey.isNullOrBlank()) {
                    "cardNumber" to cardNumber
                } else {
                    "encryptedCardNumber" to CardDataEncryptor.encrypt(cardNumber, encryptionKey)
                }
                put(pair.first, pair.second)
                val cvvPair = if(encryptionKey.isNullOrBlank()) {
                    "cvv" to cvv
                } else {
                    "encryptedCvv" to CardDataEncryptor.encrypt(cvv, encryptionKey)
                }
                put(cvvPair.first, cvvPair.second)
                // The key id is written whenever it is set, even when the key itself is blank and
                // the fields stay plain.
                encryptionKeyId?.let { put("encryptionKeyId", it) }
                put("cardHolderName", cardHolderName)
                // Month and year go into their own nested expiry object as given, with no format
                // check.
                val expiry = JSONObject()
                expiry.put("month",expiryMonth)
                expiry.put("year",expiryYear)
                put("expiry", expiry)
            }
            put("cardDetails", cardDetails)
            put("merchantUserId", merchantUserId)
        }
    }
}
