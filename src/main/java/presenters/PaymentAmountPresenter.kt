package presenters

import app.network.PairingManager
import com.valsalia.cds.entity.Payment
import com.valsalia.cds.entity.Receipt
import views.PaymentAmountView

/**
 * Shows total, paid, balance and tip of the payment. A split payment that turns into a single one
 * opens the single payment screen; any state other than a payment goes back to the summary.
 */
class PaymentAmountPresenter(interactor: PairingManager) : ReceiptPresenter<PaymentAmountView>(interactor) {
    private var lastState: String? = null

    override fun onReceipt(view: PaymentAmountView, receipt: Receipt) {
        val current = receipt.currentPayment
        val paid = receipt.payments.orEmpty().filter { it !== current }.sumOf { (it as Payment).paymentTotal }
        val balance = receipt.amountTotal - paid
        view.onTotalChanged(receipt.amountTotal)
        view.onPaidChanged(paid, balance)
        view.onBalanceChanged(balance, current?.paymentAmountTips?.toLong() ?: 0L)
        val state = receipt.paymentState
        when {
            state == PaymentStates.PAYMENT && lastState == PaymentStates.SPLIT_PAYMENT -> view.onAddPaymentClicked()
            state != PaymentStates.PAYMENT && state != PaymentStates.SPLIT_PAYMENT && state != PaymentStates.PROCESSING ->
                view.onRemovePaymentClicked()
            state == PaymentStates.SPLIT_PAYMENT && lastState == PaymentStates.PAYMENT -> view.onRemovePaymentClicked()
        }
        lastState = state
    }

    override fun onUnpaired(view: PaymentAmountView) = view.onRemovePaymentClicked()
}
