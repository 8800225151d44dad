/*
 * Hands RandomBase whichever java.util.Random the held RandomHolder returns.
 */
package app.random

import java.util.Random

class ThreadLocalRandomSource : RandomBase() {

    private val randomHolder = RandomHolder()

    override fun platformRandom(): Random {
        return randomHolder.get()
    }
}
