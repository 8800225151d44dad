/*
 * Builds Cicerone FragmentScreen entries for the payment flow, each creating a new fragment
 * whenever the router shows it. The single and split screens share PaymentAmountFragment and
 * differ only in the splitPayment argument, false or true.
 */
package receipt.ui

import com.github.terrakok.cicerone.androidx.FragmentScreen
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.valsalia.cds.fragments.SendReceiptFragment
import tips.PaymentAmountFragment
import tips.ReceiptListFragment
import tips.TipsFragment

object PaymentScreenFactory {
    /**
     * The lambda ignores the FragmentFactory argument and constructs the fragment directly.
     */
    fun defaultScreen(): FragmentScreen = FragmentScreen { _ -> createDefaultFragment() }

    fun singleScreen(): FragmentScreen = FragmentScreen { _ -> createSingleFragment() }

    fun summaryScreen(): FragmentScreen = FragmentScreen { _ -> createSummaryFragment() }

    fun splitScreen(): FragmentScreen = FragmentScreen { _ -> createSplitFragment() }

    fun sendReceiptScreen(): FragmentScreen = FragmentScreen { _ -> SendReceiptFragment() }

    private fun createDefaultFragment(): Fragment = TipsFragment()

    private fun createSingleFragment(): Fragment {
        val args = Bundle().apply {
            putBoolean("splitPayment", false)
        }
        return PaymentAmountFragment().apply {
            arguments = args
        }
    }

    private fun createSummaryFragment(): Fragment = ReceiptListFragment()

    /**
     * Same bundle shape as createSingleFragment, with the flag set to true.
     */
    private fun createSplitFragment(): Fragment {
        val args = Bundle().apply {
            putBoolean("splitPayment", true)
        }
        return PaymentAmountFragment().apply {
            arguments = args
        }
    }
}
