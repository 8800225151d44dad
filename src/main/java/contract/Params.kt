package contract

import analytics.AnalyticsParam

/** The parameters of one analytics event. */
class Params private constructor(val values: Map<String, String>) {
    companion object {
        @JvmStatic
        fun of(key: AnalyticsParam, value: String) = Params(mapOf(key.key to value))
    }
}
