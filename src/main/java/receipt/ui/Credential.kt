package receipt.ui

import java.math.BigInteger

/**
 * The generated toString prints both keys in full.
 */
data class Credential(val privateKey: BigInteger, val remotePublicKey: BigInteger, val remoteDeviceID: String)
