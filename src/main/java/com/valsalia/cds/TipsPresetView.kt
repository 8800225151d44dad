/*
 * Lays out up to three tip-preset buttons in one row, each inflated from HeaderBinding and
 * attached as a child. setPresets fills the button texts, hides unused slots and caps how many can
 * show, then asks for a new layout. onMeasure finds how many copies of the widest button fit,
 * gives each one an equal exact width and hides the rest. onLayout places the visible buttons from
 * the left with the configured spacing, in reverse order for right-to-left layouts. Clicks report
 * the button root and its index, and a width listener fires when the shared button width changes.
 */
package com.valsalia.cds

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.databinding.HeaderBinding
import kotlin.math.min
import kotlin.properties.Delegates
import kotlin.reflect.KProperty
import receipt.ui.MoneyFormatter
import receipt.ui.isPortrait
import receipt.ui.isSmallScreen
import util.Styleable

class TipsPresetView
@JvmOverloads
constructor(
  private val context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) :
    ViewGroup(context, attrs, defStyleAttr) {

  // This no-op default lets clicks before setClickListener do nothing instead of failing.
  private var clickListener: (LinearLayout, Int) -> Unit = { _, _ -> }
  private var widthChangedListener: ((Int)->Unit)? = null
  // onMeasure assigns this on every pass, but the listener runs only when the value actually
  // changes, so repeated passes at the same width notify nobody.
  private var buttonWidth by Delegates.observable(0) { _: KProperty<*>, oldValue: Int, newValue: Int ->
    if (oldValue != newValue)
      widthChangedListener?.invoke(newValue)
  }
  // This is the upper bound from the preset count; it stays 3 until setPresets is first called.
  private var maxVisibleCount = 3
  private var spacing = 0

  // With attachToParent true, each binding becomes a child in list order, so a list index is both
  // the preset index and the click index.
  private val buttons = listOf(
      HeaderBinding.inflate(LayoutInflater.from(context), this, true),
      HeaderBinding.inflate(LayoutInflater.from(context), this, true),
      HeaderBinding.inflate(LayoutInflater.from(context), this, true)
  )

  init {
    buttons.forEachIndexed { index, headerBinding ->
      headerBinding.root.setOnClickListener { onButtonClicked(this, headerBinding, index, it) }
    }

    attrs?.let {
      val typedArray = context.theme.obtainStyledAttributes(attrs, Styleable.TipsPresetView, 0, 0)
      try {
        // The finally block recycles the TypedArray even if reading the dimension throws.
        spacing = typedArray.getDimensionPixelSize(Styleable.TipsPresetView_spacing, 0)
      } finally {
        typedArray.recycle()
      }
    }
  }

  fun setClickListener(listener: (LinearLayout, Int) -> Unit) {
    clickListener = listener
  }

  private fun onButtonClicked(
      view: TipsPresetView,
      headerBinding: HeaderBinding,
      index: Int,
      it: View?
  ) {
    view.clickListener(headerBinding.root, index)
  }

  fun setPresets(tipsPresetPairList: List<Pair<String, Number>>, formatterParser: MoneyFormatter) {
    (0 until buttons.size).forEach { index ->
      if (index < tipsPresetPairList.size) {
        val headerBinding = buttons[index]
        headerBinding.let {
          val preset = tipsPresetPairList[index]
          // The Number is converted with toLong, so a fractional value such as 2.9 is passed as 2.
          val amountText = formatterParser.formatAmountOrBlank(preset.second.toLong(), false, false)

          // Only landscape on a larger screen puts name and amount together in titleText;
          // otherwise they are split, and the safe call skips valueText when the inflated layout
          // has none.
          if (!context.isPortrait() && !context.isSmallScreen()) {
            it.titleText.text = preset.first + " " + "($amountText)"
          } else {
            it.titleText.text = preset.first
            it.valueText?.text =  amountText
          }
          it.root.visibility = View.VISIBLE
        }
      } else {
        buttons[index].root.visibility = View.GONE
      }
    }
    // A list with more than three presets still shows only the first three.
    maxVisibleCount = min(tipsPresetPairList.size, 3)
    requestLayout()
  }

  override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    // The l, t, r and b arguments are ignored, and children are placed from this view's own
    // origin. Only buttons that onMeasure left VISIBLE are placed.
    val visibleChildren = buttons.map(HeaderBinding::getRoot).filter { it.visibility == View.VISIBLE }
    var left = 0

    (if (layoutDirection == View.LAYOUT_DIRECTION_RTL) visibleChildren.reversed() else visibleChildren).forEach { child ->
      child.layout(left, 0, left + child.measuredWidth, child.measuredHeight)
      left += child.measuredWidth+spacing
    }
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val widthSize = MeasureSpec.getSize(widthMeasureSpec)
    // This AT_MOST pass only finds each button's natural width, so the widest one can set how many
    // fit.
    val childMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST)
    var maxItemWidth = 0
    buttons.forEachIndexed { _, headerBinding ->
      measureChild(headerBinding.root, childMeasureSpec, heightMeasureSpec)
      if (headerBinding.root.measuredWidth > maxItemWidth) {
        maxItemWidth = headerBinding.root.measuredWidth
      }
    }
    // How many buttons of the widest width fit, capped by the preset count.
    var maxVisibleCount = (widthSize - maxItemWidth) / (maxItemWidth+spacing) + 1

    if (maxVisibleCount > this.maxVisibleCount) {
      maxVisibleCount = this.maxVisibleCount
    }
    // With width 500, 3 buttons and spacing 10, this gives (500-2*10)/3 = 160 px per button; no
    // presets give no width.
    buttonWidth = if (maxVisibleCount == 0) 0 else (widthSize - (maxVisibleCount - 1) * spacing) / maxVisibleCount
    // All three children are re-measured at the exact width, including those about to be hidden.
    val measureSpec = MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY)
    buttons.forEachIndexed { index, headerBinding ->
      val child = headerBinding.root
      child.measure(measureSpec, heightMeasureSpec)
    }
    // This overrides the visibility set in setPresets: with three presets but only two fitting,
    // the third becomes GONE.
    buttons.forEachIndexed { index, headerBinding ->
      if (index < maxVisibleCount) {
        headerBinding.root.visibility = View.VISIBLE
      } else {
        headerBinding.root.visibility = View.GONE
      }
    }
    // Width and height are taken straight from the specs, not from the children's sizes.
    setMeasuredDimension(widthSize, MeasureSpec.getSize(heightMeasureSpec))
  }
}
