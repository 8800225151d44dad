/*
 * Shows tip presets, each a label paired with an amount, in a RecyclerView list diffed by
 * TipPresetDiffCallback. Each row displays the label followed by the formatted amount in
 * parentheses, and a tap on the row passes that preset's amount to the listener given to the
 * adapter.
 */
package receipt.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.ListAdapter
import app.databinding.ConstraintHeaderBinding

class TipPresetAdapter(
    private val context: Context,
    private val formatterParser: MoneyFormatter,
    private val onTipPresetItemListener: (Long) -> Unit
) : ListAdapter<Pair<String, Long>, RecyclerView.ViewHolder>(
    TipPresetDiffCallback()
) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemTips = getItem(position)
        // onCreateViewHolder only ever creates TipPresetViewHolder, so this check never skips a row built by this
        // adapter.
        if (holder is TipPresetViewHolder) {
            holder.bind(itemTips)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every view type inflates the same header layout, not attached to the parent, since
        // RecyclerView attaches it later.
        val binding = ConstraintHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TipPresetViewHolder(binding, formatterParser, onTipPresetItemListener)
    }

    /**
     * submitList diffs against the current list and swaps it in; resubmitting the same list
     * instance is ignored.
     */
    fun submitTips(tipsPresetList: List<Pair<String, Long>>) = submitList(tipsPresetList)

    inner class TipPresetViewHolder(
        private val binding: ConstraintHeaderBinding,
        private val formatterParser: MoneyFormatter,
        private val onTipPresetItemListener: (Long) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(itemTips: Pair<String, Long>) {
            val value = formatterParser.formatAmountOrBlank(itemTips.second, false, false)
            binding.titleText.setText("${itemTips.first} ($value)")
            // The click listener is set on each bind, so a recycled row always reports its current
            // preset.
            binding.contentLayout.setOnClickListener { onPresetClicked(itemTips) }
        }

        private fun onPresetClicked(itemTips: Pair<String, Long>) {
            onTipPresetItemListener(itemTips.second)
        }
    }
}
