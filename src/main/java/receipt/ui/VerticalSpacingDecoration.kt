/*
 * Puts spacing pixels above each list item but the first, leaving the top edge flush.
 */
package receipt.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class VerticalSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view with no adapter position, reported as -1, also gets the spacing.
        if (position != 0) {
            outRect.top = spacing
        } else {
            outRect.top = 0
        }
    }
}
