package analytics

import contract.Params

enum class AnalyticsEvent(val key: String) {
    OTHER_CDS_ACTIVITY("Other CDS activity"),
    SCREEN_VIEW_CDS("Screen view CDS")
}

enum class AnalyticsParam(val key: String) {
    EVENT_TYPE("Event type"),
    SCREEN("Screen")
}

/** Hands each event to the analytics service that [MixpanelService.initialize] set up. */
object Analytics {
    internal var service: MixpanelService? = null

    fun logEvent(event: AnalyticsEvent, params: Params) {
        service?.track(event.key, params.values)
    }
}
