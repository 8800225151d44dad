/*
 * Declares two view contracts with no logic. TipsView takes preset pairs, a total and a custom
 * amount as Long values and switches the tips, custom form and action parts on or off.
 * SendReceiptView shows the client, cashier and outlet and drives the input, progress, submit and
 * send controls.
 */
package view

import com.valsalia.cds.core.entity.Client

interface TipsView {
    fun showPresets(formattedList: List<Pair<Long, Long>>)
    fun showTotal(totalCents: Long)
    fun showCustomTipAmount(amountFormatted: Long)
    fun setTipsVisible(visible: Boolean)
    fun setCustomFormVisible(visible: Boolean)
    fun setActionVisible(visible: Boolean)
    fun onSkipTips()
    fun onBackTips()
    fun onTipsDone()
    fun openTipsScreen()
}

interface SendReceiptView {
    fun showClient(data: Client)
    fun showCashierName(name: String?)
    fun showOutletName(name: String?)
    fun setClientInfoVisible(clientInfoVisible: Boolean)
    fun setProgressVisible(progressVisible: Boolean)
    fun setInputEnabled(inputEnabled: Boolean)
    fun setInputError(inputError: Boolean)
    fun setSubmitVisible(submitVisible: Boolean)
    fun setSendEnabled(sendEnabled: Boolean)
    fun resetInput()
    fun hideKeyboard()
    fun onReceiptClosed()
}
