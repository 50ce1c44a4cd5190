/*
 * Signs text with HMAC-SHA256 under a secret and returns the result as Base64 text.
 */
package device

import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object Signer {
    /**
     * HMAC-SHA256 of [text] under [secret], Base64-encoded.
     */
    fun sign(secret: String, text: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        // Both the secret and the text are turned into UTF-8 bytes.
        mac.init(SecretKeySpec(secret.toByteArray(), "HmacSHA256"))
        return Base64.getEncoder().encodeToString(mac.doFinal(text.toByteArray()))
    }
}
