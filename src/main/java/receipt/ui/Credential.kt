package receipt.ui

import java.math.BigInteger

/**
 * The generated toString prints both private keys in full.
 */
data class Credential(val privateKey: BigInteger, val remotePrivateKey: BigInteger, val remoteDeviceID: String)
