package app.network

import kotlin.math.roundToLong

object ByteArrays {
    /** The UTF-8 bytes of [value]; null gives no bytes. */
    @JvmStatic
    fun fromString(value: String?): ByteArray = value.orEmpty().toByteArray(Charsets.UTF_8)
}

enum class DisplayTheme(val value: String) {
    DARK("dark")
}

/** A client's balance in major units as minor units (hundredths), rounded half up. */
fun convertBalance(balance: Double): Long = (balance * 100).roundToLong()
