/*
 * Presents tips. Each tips-state update and each receipt redraws the preset list, pairing every
 * percentage with its amount from the receipt total. Receipt updates also restore the custom-tip
 * form from companion state and route by payment state. The chosen amount goes to the interactor
 * through selectTip.
 */
package presenter

import app.network.PairingManager
import com.valsalia.cds.entity.Receipt
import com.valsalia.cds.entity.TipsState
import io.reactivex.disposables.CompositeDisposable
import presenters.PaymentStates
import presenters.ReceiptPresenter
import receipt.ui.MoneyFormatter
import view.TipsView

/**
 * Shows the POS's tip presets with their amounts on the receipt and sends the chosen tip. The
 * custom tip draft and whether the custom form is open outlive one screen until [reset].
 */
class TipsPresenter private constructor(
    interactor: PairingManager,
    private val formatter: MoneyFormatter
) : ReceiptPresenter<TipsView>(interactor) {
    /**
     * Receipt total in cents; it is 0 until the first receipt, so presets shown earlier get their
     * amounts from 0.
     */
    private var total = 0L
    /**
     * Latest tips state; while it is null, no presets are listed and the custom form stays hidden.
     */
    private var tipsState: TipsState? = null

    fun attach(view: TipsView) = attachView(view)

    fun detach(view: TipsView) = detachView(view)

    override fun subscribeMore(disposables: CompositeDisposable) {
        disposables.add(interactor.tipsStateObservable().onMain { view, state ->
            tipsState = state
            showPresets(view)
        })
    }

    override fun onReceipt(view: TipsView, receipt: Receipt) {
        total = receipt.amountTotal
        showPresets(view)
        // Restores the tips area and the draft amount from companion state that outlives this
        // instance.
        view.setTipsVisible(customFormOpen)
        view.showCustomTipAmount(customTip)
        if (customFormOpen) view.showTotal(customTip)
        // Tips and processing stay on this screen; payment skips tips, a completed payment
        // finishes, and any other state goes back.
        when (receipt.paymentState) {
            PaymentStates.TIPS, PaymentStates.PROCESSING -> Unit
            PaymentStates.PAYMENT -> view.onSkipTips()
            PaymentStates.PAYMENT_COMPLETE -> view.onTipsDone()
            else -> view.onBackTips()
        }
    }

    override fun onUnpaired(view: TipsView) = view.openTipsScreen()

    private fun showPresets(view: TipsView) {
        val presets = tipsState?.tipsPresets.orEmpty()
        // The custom form shows only when there is at least one preset.
        view.setCustomFormVisible(presets.isNotEmpty())
        view.setActionVisible(tipsState?.isCustomTip == true)
        // Pairs each preset (1500 meaning 15.00 %) with the formatter's amount for the total at
        // that rate.
        view.showPresets(presets.map { it to formatter.divideRoundHalfUp(total, it, PERCENT_UNIT) })
    }

    fun updateCustomTip(amountCents: Long) {
        customTip = amountCents
        view?.showCustomTipAmount(amountCents)
    }

    fun selectTip(cents: Long) = interactor.processReceipt(cents)

    fun setTipsEnabled(enabled: Boolean) {
        customFormOpen = enabled
        // Closing the form also resets the draft tip to 0 and shows that amount.
        if (!enabled) updateCustomTip(0L)
    }

    companion object {
        /** Percentages come in hundredths of a percent. */
        private const val PERCENT_UNIT = 10_000L
        /**
         * Shared by every instance, and kept across attach and detach until reset.
         */
        private var customTip = 0L
        private var customFormOpen = false

        fun create(interactor: PairingManager, formatter: MoneyFormatter) = TipsPresenter(interactor, formatter)

        fun reset() {
            customTip = 0L
            customFormOpen = false
        }
    }
}
