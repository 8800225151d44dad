package analytics

import android.app.Application
import com.mixpanel.android.mpmetrics.MixpanelAPI
import org.json.JSONObject

/** Wraps the Mixpanel SDK: events logged through [Analytics] go to it while it is initialized. */
class MixpanelService {
    private var mixpanel: MixpanelAPI? = null

    fun initialize(application: Application, token: String) {
        mixpanel = MixpanelAPI.getInstance(application, token)
        Analytics.service = this
    }

    fun track(event: String, properties: Map<String, String>) {
        mixpanel?.track(event, JSONObject(properties))
    }

    fun release() {
        mixpanel?.flush()
        mixpanel = null
        if (Analytics.service === this) Analytics.service = null
    }
}
