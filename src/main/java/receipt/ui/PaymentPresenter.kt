/*
 * Subscribes to the pairing manager's dark-mode stream and applies each emitted flag as the
 * activity's local night mode. Subscriptions collect in one CompositeDisposable, so dispose should
 * be called when the activity goes away; clear leaves the container usable for a later subscribe.
 */
package receipt.ui

import androidx.appcompat.app.AppCompatDelegate
import app.network.PairingManager
import com.valsalia.cds.activities.ComposeActivity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import timber.log.Timber

class PaymentPresenter(private val posInteractor: PairingManager) {

    private val disposables = CompositeDisposable()

    fun subscribe(activity: ComposeActivity) {
            // subscribeBy takes onError, onComplete, onNext in that order: errors are logged,
            // completion is ignored and each Boolean sets the mode.
            disposables.add(
            posInteractor.darkModeObservable().subscribeBy(
                ::logError,
                ::noOp,
                { isDarkMode: Boolean -> applyNightMode(this, activity, isDarkMode) }
            )
        )
    }

    fun dispose() {
        disposables.clear()
    }

    private fun setNightMode(isDarkMode: Boolean, activity: ComposeActivity) {
        // Dark mode maps to MODE_NIGHT_YES and light mode to MODE_NIGHT_NO. The value is handed
        // straight to the activity delegate's localNightMode.
        val mode = if (isDarkMode) {
            AppCompatDelegate.MODE_NIGHT_YES
        } else {
            AppCompatDelegate.MODE_NIGHT_NO
        }

        activity.delegate.localNightMode = mode
    }

    private fun noOp() = Unit

    private fun applyNightMode(presenter: PaymentPresenter, activity: ComposeActivity, isDarkMode: Boolean) {
        presenter.setNightMode(isDarkMode, activity)
    }

    private fun logError(error: Throwable) {
        Timber.e(error)
    }
}
