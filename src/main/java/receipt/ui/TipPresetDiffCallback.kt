package receipt.ui

import androidx.recyclerview.widget.h_2
import w2.j_2

class TipPresetDiffCallback: h_2.f_2<j_2<String, Long>>() {
    
    override fun a(oldItem: j_2<String, Long>, newItem: j_2<String, Long>): Boolean = isSameItem(oldItem, newItem)
    
    override fun b(oldItem: j_2<String, Long>, newItem: j_2<String, Long>): Boolean = hasSameId(oldItem, newItem)
    
    fun isSameItem(oldItem: j_2<String, Long>, newItem: j_2<String, Long>) = (oldItem == newItem)

    /**
     * Only the Long is compared, so two presets with equal amounts and different labels match
     * here. isSameItem compares both parts.
     */
    fun hasSameId(oldItem: j_2<String, Long>, newItem: j_2<String, Long>) = oldItem.d().toLong() == newItem.d().toLong()
}
