package app.ui.insets

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.core.graphics.Insets

/**
 * Background that paints the areas behind the system bars.
 */
internal class SystemBarScrim(statusBarColor: Int, private var statusBarInsets: Insets, navigationBarColor: Int,
                private var navigationBarInsets: Insets,) : Drawable() {
    /** The scrim fill paint for the status bar.  */
    private val statusBarPaint: Paint = Paint()

    /** The scrim fill paint for the navigation bar.  */
    private val navigationBarPaint: Paint = Paint()

    /** The scrim fill paint for insets.  */
    private val scrimPaint: Paint = Paint()

    /** Scratch rect for drawing status bar.  */
    private val statusBarRect: Rect = Rect()

    /** Scratch rect for drawing navigation bar.  */
    private val navigationBarRect: Rect = Rect()

    /** Scratch rect for drawing inset scrim.  */
    private val scrimRect: Rect = Rect()

    constructor() : this(0, Insets.NONE, 0, Insets.NONE)

    init {
        statusBarPaint.color = statusBarColor
        statusBarPaint.style = Paint.Style.FILL
        navigationBarPaint.color = navigationBarColor
        navigationBarPaint.style = Paint.Style.FILL
        scrimPaint.color = Color.BLACK
        scrimPaint.style = Paint.Style.FILL
    }

    /** Adds insets to a rect.  */
    private fun insetRect(rect: Rect, inset: Insets) {
        rect.left += inset.left
        rect.top += inset.top
        rect.right -= inset.right
        rect.bottom -= inset.bottom
    }

    /**
     * Based on our rect, which represents the total scrim around the system bar insets, compute bounds
     * for the inset scrim, which represents the section when the window is squeezed by the system bars
     * (instead of overlapping them).
     *
     *
     * The scrim isn't drawn at all on the edge of the window that doesn't have a system bar inset.
     *
     * @param rect The bounds of the scrimmable region around the system bar insets.
     */
    private fun computeInsetBounds(rect: Rect, inset: Insets): Rect {
        return if (hasInsets(inset)) {
            Rect(
                if (inset.right > 0) (rect.width() - inset.right) else rect.left,
                if (inset.bottom > 0) (rect.height() - inset.bottom) else rect.top,
                if (inset.left > 0) inset.left else rect.right,
                if (inset.top > 0) inset.top else rect.bottom
            )
        } else {
            Rect()
        }
    }

    /**
     * Returns whether Insets are zero or not.
     *
     * @return true if for any Insets direction value is more than zero otherwise false.
     */
    private fun hasInsets(inset: Insets): Boolean {
        return inset.left > 0 || inset.top > 0 || inset.right > 0 || inset.bottom > 0
    }

    /**
     * Set system window insets and color of each scrim. The color of each scrim will only be set if
     * the given color is not null. Scrim bounds are calculated on the next draw.
     */
    fun setInsets(statusBarColor: Int?, statusBarInsets: Insets, navigationBarColor: Int?, navigationBarInsets: Insets) {
        if (statusBarColor != null) {
            statusBarPaint.color = statusBarColor
        }
        this.statusBarInsets = statusBarInsets
        if (navigationBarColor != null) {
            navigationBarPaint.color = navigationBarColor
        }
        this.navigationBarInsets = navigationBarInsets
    }

    override fun draw(canvas: Canvas) {
        if (!statusBarRect.isEmpty) {
            canvas.drawRect(statusBarRect, statusBarPaint)
        }
        if (! navigationBarRect.isEmpty) {
            canvas.drawRect(navigationBarRect, navigationBarPaint)
        }
        if (! scrimRect.isEmpty) {
            canvas.drawRect(scrimRect, scrimPaint)
        }
        onBoundsChange(bounds)
        invalidateSelf()
    }

    override fun onBoundsChange(bounds: Rect) {
        val boundsCopy = Rect(bounds)
        scrimRect.set(computeInsetBounds(boundsCopy, navigationBarInsets))
        insetRect(boundsCopy, navigationBarInsets)
        statusBarRect.set(computeInsetBounds(boundsCopy, statusBarInsets))
        insetRect(boundsCopy, statusBarInsets)
        navigationBarRect.set(boundsCopy)
    }

    override fun setAlpha(alpha: Int) {
        // Ignored.
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        // Ignored.
    }

    override fun getOpacity(): Int {
        return PixelFormat.UNKNOWN
    }
}
