package store

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

enum class DeviceBrand { HUAWEI, SAMSUNG, OTHER }

/** Tells the device's brand and opens the store page of the point-of-sale app. */
interface DeviceBrandDetector {
    fun getBrand(): DeviceBrand

    fun openStore()
}

/** A store, by its key, with the address of the point-of-sale app's page in it. */
enum class StoreKind(val key: String, val pageUrl: String) {
    GOOGLE_PLAY("googlePlay", "market://details?id=$POS_PACKAGE"),
    SAMSUNG_STORE("samsungStore", "samsungapps://ProductDetail/$POS_PACKAGE"),
    HUAWEI_STORE("huaweiStore", "appmarket://details?id=$POS_PACKAGE");

    companion object {
        fun fromKey(key: String): StoreKind = values().first { it.key == key }
    }
}

private const val POS_PACKAGE = "com.valsalia.pos"

/** Reads the brand from the device's manufacturer; opens [storeKind]'s page on Samsung devices, else the brand's own store. */
class SamsungStoreDetector(private val context: Context, private val storeKind: StoreKind) : DeviceBrandDetector {
    override fun getBrand(): DeviceBrand = when (Build.MANUFACTURER.lowercase()) {
        "huawei" -> DeviceBrand.HUAWEI
        "samsung" -> DeviceBrand.SAMSUNG
        else -> DeviceBrand.OTHER
    }

    override fun openStore() {
        val store = when (getBrand()) {
            DeviceBrand.SAMSUNG -> storeKind
            DeviceBrand.HUAWEI -> StoreKind.HUAWEI_STORE
            DeviceBrand.OTHER -> StoreKind.GOOGLE_PLAY
        }
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(store.pageUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
