package ai.rrr.rwp.base.utils

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts passwords before they are sent: AES-128 (ECB, PKCS5 padding) with the app's fixed key,
 * Base64 without line breaks. The same password always gives the same text, which the trade token
 * (MD5 of the server's rand plus this text) relies on.
 */
object AESEncryptUtil {

    /** 16 bytes, AES-128. */
    private const val KEY = "YOUR_AES_KEY_16B"

    private const val TRANSFORMATION = "AES/ECB/PKCS5Padding"

    @JvmStatic
    fun encryptPwd(password: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(KEY.toByteArray(Charsets.UTF_8), "AES"))
        val encrypted = cipher.doFinal(password.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(encrypted, Base64.NO_WRAP)
    }
}
