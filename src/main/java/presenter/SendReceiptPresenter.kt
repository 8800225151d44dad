/*
 * Drives the send-receipt screen. Client updates decide which parts are visible, and receipt
 * updates fill in the cashier and outlet names; unpairing, or a receipt that is not fully paid,
 * closes the screen. The typed email is trimmed and kept between onNameChanged and submit. submit
 * locks the input and passes the email to the interactor.
 */
package presenter

import app.network.PairingManager
import com.valsalia.cds.core.entity.Client
import com.valsalia.cds.entity.Receipt
import io.reactivex.disposables.CompositeDisposable
import presenters.PaymentStates
import presenters.ReceiptPresenter
import view.SendReceiptView

/** Shows the cashier, the outlet and the client, and sends the typed email to the POS. */
class SendReceiptPresenter(interactor: PairingManager) : ReceiptPresenter<SendReceiptView>(interactor) {
    private var email = ""

    override fun subscribeMore(disposables: CompositeDisposable) {
        disposables.add(interactor.stateObservable().onMain(::onClient))
    }

    private fun onClient(view: SendReceiptView, client: Client) {
        view.setProgressVisible(false)
        // A client id of 0 counts as no known client.
        view.setClientInfoVisible(client.clientId != 0L)
        if (client.clientId != 0L || !client.email.isNullOrEmpty()) view.showClient(client)
        // Without an email the field stays open for the customer to type one.
        if (client.email.isNullOrEmpty()) view.resetInput()
        // Submit shows only while the client has no email; an email from the POS hides it.
        view.setSubmitVisible(client.email.isNullOrEmpty())
    }

    override fun onReceipt(view: SendReceiptView, receipt: Receipt) {
        view.showCashierName(receipt.merchName)
        view.showOutletName(receipt.outletName)
        if (receipt.paymentState != PaymentStates.PAYMENT_COMPLETE) view.onReceiptClosed()
    }

    override fun onUnpaired(view: SendReceiptView) = view.onReceiptClosed()

    fun onNameChanged(text: String) {
        email = text.trim()
        view?.setInputError(false)
        view?.setSendEnabled(true)
    }

    fun submit() {
        // With no view attached, submit does nothing.
        val view = view ?: return
        if (email.isEmpty()) {
            view.setInputError(true)
            return
        }
        view.hideKeyboard()
        view.setInputEnabled(false)
        view.setSubmitVisible(false)
        view.setProgressVisible(true)
        interactor.updateClientEmail(email)
    }
}
