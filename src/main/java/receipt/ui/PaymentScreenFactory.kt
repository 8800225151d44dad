package receipt.ui

import C0.c_2
import android.os.Bundle
import androidx.fragment.app.Fragment
import tips.PaymentAmountFragment
import tips.ReceiptListFragment
import tips.TipsFragment

object PaymentScreenFactory {
    /**
     * Each lambda builds a new fragment every time it is invoked.
     */
    fun defaultScreen(): c_2 = c_2.b { _ -> createDefaultFragment() }

    fun singleScreen(): c_2 = c_2.b { _ -> createSingleFragment() }

    fun summaryScreen(): c_2 = c_2.b { _ -> createSummaryFragment() }

    fun splitScreen(): c_2 = c_2.b { _ -> createSplitFragment() }

    private fun createDefaultFragment(): Fragment = TipsFragment()

    /**
     * The single and split screens share PaymentAmountFragment. They differ only in the
     * "splitPayment" argument.
     */
    private fun createSingleFragment(): Fragment {
        val args = Bundle().apply {
            putBoolean("splitPayment", false)
        }
        return PaymentAmountFragment().apply {
            c2(args)
        }
    }

    private fun createSummaryFragment(): Fragment = ReceiptListFragment()

    private fun createSplitFragment(): Fragment {
        val args = Bundle().apply {
            putBoolean("splitPayment", true)
        }
        return PaymentAmountFragment().apply {
            c2(args)
        }
    }
}
