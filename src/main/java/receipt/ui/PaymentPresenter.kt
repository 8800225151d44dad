package receipt.ui

import app.network.PairingManager
import com.valsalia.cds.activities.ComposeActivity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

class PaymentPresenter(private val posInteractor: PairingManager) {

    private val disposables = CompositeDisposable()

    /**
     * The callback captures activity, so the activity stays referenced until dispose is called.
     * Pair each subscribe with dispose.
     */
    fun subscribe(activity: ComposeActivity) {
            disposables.add(
            posInteractor.darkModeObservable().subscribeBy(
                ::logError,
                ::noOp,
                { isDarkMode: Boolean -> applyPaymentMode(this, activity, isDarkMode) }
            )
        )
    }

    fun dispose() {
        disposables.clear()
    }

    private fun setPaymentMode(isDarkMode: Boolean, activity: ComposeActivity) {
        // Dark mode maps to 2 and light mode maps to 1. The value is handed straight to
        // activity.K().K.
        val mode = if (isDarkMode) {
            2
        } else {
            1
        }

        activity.delegate.localNightMode = mode
    }

    private fun noOp() = Unit

    private fun applyPaymentMode(viewModel: PaymentPresenter, activity: ComposeActivity, isDarkMode: Boolean) {
        viewModel.setPaymentMode(isDarkMode, activity)
    }

    private fun logError(error: Throwable) {
        timber.log.Timber.e(error)
    }
}
