/*
 * Fits a single line of text by shrinking the text size before each measure pass.
 */
package com.valsalia.cds

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView

/** A TextView that shrinks its text, down to [setMinTextSize], until it fits on one line. */
class AutoResizeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    private var minTextSize = 0f

    fun setMinTextSize(size: Float) {
        minTextSize = size
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val available = MeasureSpec.getSize(widthMeasureSpec) - compoundPaddingLeft - compoundPaddingRight
        // Shrinks only when the width is bounded and leaves room after compound padding; an
        // UNSPECIFIED width skips shrinking.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && available > 0) {
            var size = textSize
            while (size > minTextSize && paint.measureText(text.toString()) > available) {
                // Steps down 1px at a time without going below the minimum: 20px with minimum 18.5
                // goes to 19, then 18.5. Nothing here raises the size again.
                size = maxOf(minTextSize, size - 1f)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
