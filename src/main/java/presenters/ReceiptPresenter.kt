package presenters

import app.network.PairingManager
import com.valsalia.cds.entity.Receipt
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import presentation.BasePresenter
import timber.log.Timber

/** The receipt's payment states that the POS sends, and the one the display sets itself. */
object PaymentStates {
    const val TIPS = "tips"
    const val PAYMENT = "payment"
    const val SPLIT_PAYMENT = "splitPayment"
    const val PAYMENT_COMPLETE = "paymentComplete"
    const val PROCESSING = "receiptProcessing"
}

/** Follows the receipt and the pairing on the main thread while a view is attached. */
abstract class ReceiptPresenter<V>(protected val interactor: PairingManager) : BasePresenter<V>() {
    private val disposables = CompositeDisposable()

    override fun subscribe() {
        disposables.add(interactor.receiptObservable().observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = Timber::e, onNext = { receipt -> view?.let { onReceipt(it, receipt) } }))
        // The paired relay carries true once the POS has unpaired.
        disposables.add(interactor.pairedObservable().filter { it }.observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = Timber::e, onNext = { view?.let { onUnpaired(it) } }))
        subscribeMore(disposables)
    }

    override fun unsubscribe() = disposables.clear()

    protected open fun subscribeMore(disposables: CompositeDisposable) = Unit

    protected abstract fun onReceipt(view: V, receipt: Receipt)

    protected abstract fun onUnpaired(view: V)

    protected fun <T : Any> Observable<T>.onMain(action: (V, T) -> Unit) =
        observeOn(AndroidSchedulers.mainThread()).subscribeBy(onError = Timber::e, onNext = { value -> view?.let { action(it, value) } })
}
