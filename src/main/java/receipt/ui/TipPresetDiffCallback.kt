/*
 * Tells DiffUtil that presets with the same amount are the same row, and that a row is unchanged
 * only when both label and amount match.
 */
package receipt.ui

import androidx.recyclerview.widget.DiffUtil

class TipPresetDiffCallback: DiffUtil.ItemCallback<Pair<String, Long>>() {
    
    override fun areContentsTheSame(oldItem: Pair<String, Long>, newItem: Pair<String, Long>): Boolean = isSameItem(oldItem, newItem)
    
    override fun areItemsTheSame(oldItem: Pair<String, Long>, newItem: Pair<String, Long>): Boolean = hasSameId(oldItem, newItem)
    
    fun isSameItem(oldItem: Pair<String, Long>, newItem: Pair<String, Long>) = (oldItem == newItem)

    fun hasSameId(oldItem: Pair<String, Long>, newItem: Pair<String, Long>) = oldItem.second == newItem.second
}
