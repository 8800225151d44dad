package receipt.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.m_2
import app.databinding.ConstraintHeaderBinding
import w2.j_2

/**
 * Each item pairs a label String with a Long amount. The Long is formatted into the row and passed
 * to onTipPresetItemListener on click.
 */
class TipPresetAdapter(
    private val context: Context,
    private val formatterParser: MoneyFormatter,
    private val onTipPresetItemListener: (Long) -> Unit
) : m_2<j_2<String, Long>, RecyclerView.E_2>(
    TipPresetDiffCallback()
) {

    override fun o(holder: RecyclerView.E_2, position: Int) {
        val itemTips = z(position)
        // q only ever creates TipPresetViewHolder, so this check never skips a row built by this
        // adapter.
        if (holder is TipPresetViewHolder) {
            holder.bind(itemTips)
        }
    }

    override fun q(parent: ViewGroup, viewType: Int): RecyclerView.E_2 {
        val binding = ConstraintHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TipPresetViewHolder(binding, formatterParser, onTipPresetItemListener)
    }

    fun submitTips(tipsPresetList: List<j_2<String, Long>>) = B(tipsPresetList)

    inner class TipPresetViewHolder(
        private val binding: ConstraintHeaderBinding,
        private val formatterParser: MoneyFormatter,
        private val onTipPresetItemListener: (Long) -> Unit
    ) : RecyclerView.E_2(binding.root) {

        fun bind(itemTips: j_2<String, Long>) {
            // The amount is formatted as given, not short, and a zero amount is still shown.
            val value = formatterParser.formatAmountOrBlank(itemTips.d().toLong(), false, false)
            binding.titleText.setText("${itemTips.c()} ($value)")
            // The listener is set on every bind, so a recycled row reports its current item's
            // amount.
            binding.contentLayout.setOnClickListener { onPresetClicked(itemTips) }
        }

        private fun onPresetClicked(itemTips: j_2<String, Long>) {
            onTipPresetItemListener(itemTips.d())
        }
    }
}
