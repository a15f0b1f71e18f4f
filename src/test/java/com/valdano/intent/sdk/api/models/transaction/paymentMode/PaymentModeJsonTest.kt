/*
 * Checks each PaymentMode's JSON wire form and card encryption. Expected JSON is compared as
 * strings, so key order and omitted fields matter as much as values. The second test gives a card
 * a key id and a Base64 RSA public key. It then decrypts the output to show that number and CVV go
 * out encrypted and that the plain fields are gone.
 */
package com.valdano.intent.sdk.api.models.transaction.paymentMode

import java.security.KeyPairGenerator
import java.util.Base64
import javax.crypto.Cipher
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class PaymentModeJsonTest {

    @Test
    fun eachModeWritesItsJson() {
        assertEquals("""{"type":"NET_BANKING","bankId":"HDFC"}""", NetBankingPaymentMode("HDFC").getJsonRepresentation().toString())
        assertEquals("""{"type":"UPI_INTENT","targetApp":"com.bank"}""", UpiIntentPaymentMode("com.bank").getJsonRepresentation().toString())
        assertEquals(
            """{"type":"UPI_COLLECT","details":{"type":"VPA","vpa":"a@b"},"message":"rent"}""",
            UpiCollectPaymentMode(UpiCollectDetails.VPA("a@b"), "rent").getJsonRepresentation().toString()
        )
        // Without a message, no "message" key is written.
        assertEquals(
            """{"type":"UPI_COLLECT","details":{"type":"PHONE_NUMBER","phoneNumber":"9876543210"}}""",
            UpiCollectPaymentMode(UpiCollectDetails.Phone("9876543210")).getJsonRepresentation().toString()
        )
        // With null as the second argument, the output has only the one constraint of type
        // ACCOUNT.
        assertEquals(
            """{"type":"PPE_INTENT","savedInstrumentConstraints":[{"type":"ACCOUNT"}]}""",
            PpeIntentPaymentMode("ACCOUNT", null).getJsonRepresentation().toString()
        )
        // Without a key, number and CVV go out in plain text, with authMode "3DS" and expiry
        // nested as month and year.
        assertEquals(
            """{"type":"CARD","authMode":"3DS","cardDetails":{"cardNumber":"4111111111111111","cvv":"123",""" +
                """"cardHolderName":"Asha Rao","expiry":{"month":"07","year":"2031"}},"merchantUserId":"u1"}""",
            NewCardPaymentMode("4111111111111111", "Asha Rao", "123", "07", "2031", "u1").getJsonRepresentation().toString()
        )
    }

    @Test
    fun cardWithKeySendsNumberAndCvvEncrypted() {
        // A fresh 2048-bit pair each run. The public key's X.509 encoding, in standard Base64, is
        // what the mode receives.
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
        val publicKey = Base64.getEncoder().encodeToString(keys.public.encoded)
        val details = NewCardPaymentMode("4111111111111111", "Asha Rao", "123", "07", "2031", "u1", 42L, publicKey)
            .getJsonRepresentation().getJSONObject("cardDetails")
        // Decryption uses RSA/ECB/PKCS1Padding, so the round trip only matches if the mode
        // encrypts with the same padding.
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, keys.private) }
        fun decrypt(field: String) = String(cipher.doFinal(Base64.getDecoder().decode(details.getString(field))))

        assertEquals("4111111111111111", decrypt("encryptedCardNumber"))
        assertEquals("123", decrypt("encryptedCvv"))
        assertEquals(42L, details.getLong("encryptionKeyId"))
        // The plain number and CVV keys must be absent, not merely duplicated alongside the
        // encrypted ones.
        assertFalse(details.has("cardNumber") || details.has("cvv"))
        assertEquals("Asha Rao", details.getString("cardHolderName"))
    }
}
