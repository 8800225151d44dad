/*
 * Declares two view contracts with no logic. ReceiptListView is called back with receipt changes,
 * with money as Long values, plus note, dining option and click events. PaymentAmountView gets the
 * total, paid, balance and tip amounts and the add or remove payment clicks.
 */
package views

import com.valsalia.cds.entity.DiningOption

interface ReceiptListView {
    fun onItemsChanged(items: List<*>?)
    fun onSubtotalChanged(subtotal: Long)
    fun onTaxChanged(taxTotal: Long)
    fun onDiscountChanged(discountTotal: Long, hasGlobalDiscount: Boolean)
    fun onServiceChargeChanged(serviceCharge: Long)
    fun onTipChanged(tipTotal: Long)
    fun onGratuityChanged(gratuityTotal: Long)
    fun onNoteChanged(note: String?)
    fun onDiningOptionChanged(option: DiningOption?)
    fun onEditNoteClicked()
    fun onBackClicked()
    fun onSplitClicked()
    fun onCustomerClicked()
}

interface PaymentAmountView {
    fun onTotalChanged(total: Long)
    fun onPaidChanged(paid: Long, balance: Long)
    fun onBalanceChanged(balance: Long, tip: Long)
    fun onAddPaymentClicked()
    fun onRemovePaymentClicked()
}
