package presenters

import app.network.PairingManager
import com.valsalia.cds.entity.Discount
import com.valsalia.cds.entity.Receipt
import com.valsalia.cds.entity.ReceiptItem
import com.valsalia.cds.entity.Tax
import receipt.ui.MoneyFormats
import receipt.ui.MoneyFormatter
import views.ReceiptListView

/**
 * Shows the receipt on the summary screen and leaves it for the screen the payment state asks for:
 * tips, payment and a finished payment go through the tips screen, a split payment to its screen.
 */
class ReceiptListPresenter(interactor: PairingManager) : ReceiptPresenter<ReceiptListView>(interactor) {

    override fun onReceipt(view: ReceiptListView, receipt: Receipt) {
        val items = receipt.receiptItems?.filterIsInstance<ReceiptItem>()
        view.onItemsChanged(items)
        view.onSubtotalChanged(items.orEmpty().sumOf { itemTotal(it) })
        // The receipt carries no service charge, gratuity or note: those rows stay hidden.
        view.onTaxChanged(receipt.totalTaxes?.sumOf { (it as Tax).amount } ?: -1L)
        val discounts = receipt.totalDiscounts.orEmpty()
        view.onDiscountChanged(discounts.sumOf { (it as Discount).amount.toLong() }, discounts.isNotEmpty())
        view.onServiceChargeChanged(0L)
        view.onTipChanged(receipt.amountTips)
        view.onGratuityChanged(-1L)
        view.onNoteChanged(null)
        view.onDiningOptionChanged(receipt.diningOption)
        when (receipt.paymentState) {
            PaymentStates.TIPS, PaymentStates.PAYMENT, PaymentStates.PAYMENT_COMPLETE -> view.onEditNoteClicked()
            PaymentStates.SPLIT_PAYMENT -> view.onSplitClicked()
        }
    }

    override fun onUnpaired(view: ReceiptListView) = view.onCustomerClicked()

    private fun itemTotal(item: ReceiptItem): Long =
        FORMATTER.divideRoundHalfUp(item.salePrice + MoneyFormats.optionsTotal(item.options), item.quantity, 1000L)

    private companion object {
        val FORMATTER = MoneyFormatter()
    }
}
