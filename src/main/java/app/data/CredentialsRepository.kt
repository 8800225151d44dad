package app.data

import android.content.Context
import java.math.BigInteger
import receipt.ui.Credential

/** Keeps the pairing keys and the paired POS's devId in SharedPreferences. */
class CredentialsRepository(context: Context) {
    private val preferences = context.getSharedPreferences("credentials", Context.MODE_PRIVATE)

    /** A fresh install reads zero keys and an empty devId. */
    fun credentials() = Credential(
        BigInteger(preferences.getString(LOCAL_KEY, "0")!!, 16),
        BigInteger(preferences.getString(REMOTE_KEY, "0")!!, 16),
        preferences.getString(DEV_ID, "")!!
    )

    fun save(credential: Credential) {
        preferences.edit()
            .putString(LOCAL_KEY, credential.privateKey.toString(16))
            .putString(REMOTE_KEY, credential.remotePublicKey.toString(16))
            .putString(DEV_ID, credential.remoteDeviceID)
            .apply()
    }

    fun clear() {
        preferences.edit().clear().apply()
    }

    private companion object {
        const val LOCAL_KEY = "localKey"
        const val REMOTE_KEY = "remoteKey"
        const val DEV_ID = "devId"
    }
}
