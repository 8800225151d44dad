package app.random

import java.util.Random

/** Random numbers drawn from a platform [Random]. */
abstract class RandomBase : RandomNumbers() {
    abstract fun platformRandom(): Random

    override fun nextInt(): Int = platformRandom().nextInt()

    override fun nextIntBelow(bound: Int): Int = platformRandom().nextInt(bound)
}

/** One [Random] for each thread. */
class RandomHolder : ThreadLocal<Random>() {
    override fun initialValue(): Random = Random()
}
