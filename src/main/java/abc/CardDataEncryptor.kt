package abc

import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import javax.crypto.Cipher

/**
 * Encrypts card data with the gateway's RSA public key (base64 X.509), RSA/ECB/PKCS1Padding;
 * the result is base64.
 */
object CardDataEncryptor {
    @JvmStatic
    fun encrypt(value: String, key: String): String {
        val publicKey = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(key)))
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        // The value is encoded as UTF-8 first; with PKCS#1 padding it must fit the key size less
        // 11 bytes.
        return Base64.getEncoder().encodeToString(cipher.doFinal(value.toByteArray()))
    }
}
