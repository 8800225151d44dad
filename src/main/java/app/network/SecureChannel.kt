/*
 * Performs a Diffie-Hellman key agreement over a fixed prime with generator 2 and uses the result
 * as the key for AES/CBC with PKCS5 padding. A random private key and its public value exist from
 * construction, and getPublicKeyHex gives the value to send to the peer. computeSharedKey derives
 * the AES key from the peer's value; setKeys does the same but first replaces the private key.
 * encrypt and decrypt throw until one of these has run, and both use the same fixed IV.
 */
package app.network

import java.math.BigInteger
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class SecureChannel {
    private val generator = BigInteger.valueOf(2)
    private val prime = BigInteger(
"FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DDE" +
"F9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7EDEE3" +
"86BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF0598DA48361C55D39A69163FA8FD24CF5F83655" +
"D23DCA3AD961C62F356208552BB9ED529077096966D670C354E4ABC9804F1746C08CA18217C32905E462E36CE3BE39E772" +
"C180E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF6955817183995497CEA956AE515D2261898FA0510157" +
"28E5A8AACAA68" + "FFFFFFFFFFFFFFFF", 16)

    private val iv = IvParameterSpec("PLACEHOLDER_IV16".toByteArray(Charsets.UTF_8))

    /**
     * private a, twice the bits of the group's 112-bit strength at least
     */
    var privateKey = BigInteger.probablePrime(256, SecureRandom())
        private set

    /**
     * public A
     */
    private var publicKey = computePublicKey()

    private var aesKey: SecretKeySpec? = null
    private var sharedSecret: BigInteger? = null
    private var remotePublicKey: BigInteger? = null

    /**
     * A = g^a % p
     */
    private fun computePublicKey(): BigInteger {
        // With toy values g = 2, p = 23 and a = 6, this gives 2^6 = 64, and 64 mod 23 = 18.
        return generator.modPow(privateKey, prime)
    }

    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, NoSuchAlgorithmException::class,
            BadPaddingException::class, IllegalBlockSizeException::class, NoSuchPaddingException::class)
    /**
     * A missing key means no exchange has run yet. A key that differs from the one used to encrypt
     * usually shows up as a BadPaddingException from doFinal.
     */
    fun decrypt(response: ByteArray): ByteArray {
        aesKey?.let {
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, it, iv)
            return cipher.doFinal(response)
        } ?: run {
            throw RuntimeException("have to exchange keys with POS!")
        }
    }

    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, NoSuchAlgorithmException::class,
            BadPaddingException::class, IllegalBlockSizeException::class, NoSuchPaddingException::class)
    fun encrypt(message: String): ByteArray {
        aesKey?.let {
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, it, iv)
            return cipher.doFinal(message.toByteArray(Charsets.UTF_8))
        } ?: run {
            throw RuntimeException("have to exchange keys with POS!")
        }
    }

    fun getPublicKeyHex(): String {
        // The result is lowercase hex with no padding or leading zeros, so its length varies with
        // the value.
        return publicKey.toString(16)
    }

    fun setKeys(myPrivateKey: BigInteger, remotePublicKey: BigInteger) {
        privateKey = myPrivateKey
        // The public value must be recomputed from the new private key, and this must happen
        // before the shared key, which reads privateKey.
        publicKey = computePublicKey()
        computeSharedKey(remotePublicKey)
    }

    fun computeSharedKey(remotePublicKey: BigInteger) {
        this.remotePublicKey = remotePublicKey
        //S = g^(a * b) % p
        sharedSecret = remotePublicKey.modPow(privateKey, prime)

        //compute SHA-256 hash of the shared secret
        val digest = MessageDigest.getInstance("SHA-256")
        digest.reset()
        digest.update(ByteArrays.fromString(sharedSecret?.toString(16)))
        // SHA-256 yields 32 bytes, so the AES key is 256 bits. Both sides must hash the same hex
        // text of the secret for their keys to match.
        val aesKeyBytes = digest.digest()
        aesKey = SecretKeySpec(aesKeyBytes, "AES")

    }
}
