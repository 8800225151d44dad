package receipt.ui

import app.network.PairingManager
import com.valsalia.cds.activities.ComposeActivity
import d2.a_2
import s2.b_2

class PaymentPresenter(private val posInteractor: PairingManager) {

    private val disposables = a_2()

    /**
     * The callback captures activity, so the activity stays referenced until dispose is called.
     * Pair each subscribe with dispose.
     */
    fun subscribe(activity: ComposeActivity) {
            disposables.a(
            b_2.d(
                posInteractor.darkModeObservable(),
                ::logError,
                ::noOp,
                { isDarkMode: Boolean -> applyPaymentMode(this, activity, isDarkMode) }
            )
        )
    }

    fun dispose() {
        disposables.g()
    }

    private fun setPaymentMode(isDarkMode: Boolean, activity: ComposeActivity) {
        // Dark mode maps to 2 and light mode maps to 1. The value is handed straight to
        // activity.K().K.
        val mode = if (isDarkMode) {
            2
        } else {
            1
        }

        activity.K().K(mode)
    }

    private fun noOp() = Unit

    private fun applyPaymentMode(viewModel: PaymentPresenter, activity: ComposeActivity, isDarkMode: Boolean) {
        viewModel.setPaymentMode(isDarkMode, activity)
    }

    private fun logError(error: Throwable) {
        g3.a_2.a.d(error)
    }
}
