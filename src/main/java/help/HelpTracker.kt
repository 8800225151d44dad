package help

import timber.log.Timber

/** Keeps the help topics the user went through, in order. */
object HelpTracker {
    private val tracked = mutableListOf<HelpTopic>()

    val topics: List<HelpTopic> get() = tracked.toList()

    fun track(topic: HelpTopic) {
        tracked.add(topic)
        Timber.d("Help topic: $topic")
    }
}
