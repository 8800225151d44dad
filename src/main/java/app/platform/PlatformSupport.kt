package app.platform

import app.random.RandomNumbers
import app.random.ThreadLocalRandomSource

/** What this platform offers the app's random numbers. */
open class PlatformSupport {
    open fun defaultRandom(): RandomNumbers = ThreadLocalRandomSource()

    companion object {
        @JvmField
        val current = PlatformSupport()
    }
}
