/*
 * Defines an int-source contract whose companion is itself a RandomNumbers, forwarding each call
 * to one instance taken from the current platform support.
 */
package app.random

import app.platform.PlatformSupport
import java.io.Serializable

abstract class RandomNumbers {

    abstract fun nextInt(): Int

    abstract fun nextIntBelow(bound: Int): Int

    companion object Default : RandomNumbers(), Serializable {
        private val defaultInstance: RandomNumbers = PlatformSupport.current.defaultRandom()

        override fun nextInt(): Int = defaultInstance.nextInt()

        override fun nextIntBelow(bound: Int): Int = defaultInstance.nextIntBelow(bound)
    }
}
