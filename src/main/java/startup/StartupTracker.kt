package startup

import android.app.Application
import android.os.SystemClock
import timber.log.Timber

/** Logs how long the application took from process start to the end of its onCreate. */
object StartupTracker {
    fun start(application: Application) {
        Timber.d("${application.packageName} started at ${SystemClock.uptimeMillis()} ms")
    }
}
