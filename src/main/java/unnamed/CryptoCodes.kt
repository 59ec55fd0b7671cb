/*
 * Sets up password-based encryption whose state lives entirely in the companion, so every instance
 * and every call share one key factory, parameter spec, key and cipher. Constructing an instance
 * fills pbeParams and keyFactory. initCipher then derives secretKey through keyFactory and gets
 * the cipher from the same "BC" provider, so an instance must exist first or keyFactory!! throws.
 * Provider and key-spec failures are only logged under "Crypto" and leave the affected fields
 * unchanged.
 */
package unnamed

import android.util.Log
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.spec.InvalidKeySpecException
import javax.crypto.Cipher
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.PBEParameterSpec

// The note cipher. The library internals that shared this class's name (Compose alignments,
// WorkManager's row binding, gRPC, Tink and Crashlytics helpers) stay with their libraries.
class CryptoCodes {

    @JvmField
    val tag: Byte

    companion object {
        @JvmField
        var keyFactory: SecretKeyFactory? = null

        @JvmField
        var pbeParams: PBEParameterSpec? = null

        @JvmField
        var cipher: Cipher? = null

        @JvmField
        var password: String? = null

        @JvmField
        var secretKey: SecretKey? = null

        // 8-byte PBE salt (placeholder)
        @JvmField
        val SALT = byteArrayOf(
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
        )

        /**
         * Each later call replaces the stored password, key and cipher for every user of this
         * class.
         */
        @JvmStatic
        fun initCipher(newPassword: String) {
            password = newPassword
            val pbeSpec = PBEKeySpec(password!!.toCharArray())

            try {
                // If this throws, the cipher request below is skipped too, since both share one
                // try block.
                secretKey = keyFactory!!.generateSecret(pbeSpec)
                // pbeParams is not applied here, and the cipher is only obtained, not initialised.
                cipher = Cipher.getInstance("PBBXbfwTD6Rje310AlgZRV-GBJ-NjyfUAK", "BC")
            } catch (e: InvalidKeySpecException) {
                Log.e("Crypto", e.toString())
            } catch (e: NoSuchAlgorithmException) {
                Log.e("Crypto", e.toString())
            } catch (e: NoSuchProviderException) {
                Log.e("Crypto", e.toString())
            } catch (e: NoSuchPaddingException) {
                Log.e("Crypto", e.toString())
            }
        }
    }

    constructor(tag: Byte) {
        this.tag = tag
        // The when has only an else branch, so every tag value gets the same setup.
        when (tag) {
            else -> {
                pbeParams = run {
                    val iterations = 1
                    PBEParameterSpec(SALT, iterations)
                }
                // A failed lookup keeps any keyFactory set by an earlier instance.
                try {
                    keyFactory =
                        SecretKeyFactory.getInstance("PBBXbfwTD6Rje310AlgZRV-GBJ-NjyfUAK", "BC")
                } catch (e: NoSuchAlgorithmException) {
                    Log.e("Crypto", e.toString())
                } catch (e: NoSuchProviderException) {
                    Log.e("Crypto", e.toString())
                }
            }
        }
    }
}
