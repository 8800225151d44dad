/*
 * Builds the tips screen from a view binding and implements TipsView, so a TipsPresenter can push
 * totals, presets and visibility changes back to it. The presenter is created in onCreateView,
 * attached in onResume and detached in onPause. Button taps and typed amounts go to the presenter
 * through selectTip, updateCustomTip or setTipsEnabled. Each navigation callback calls
 * resetSession and then asks the ComposeActivity router for a new screen. A shared ValueHolder
 * flag lets the input watcher ignore text that showTotal writes. Large landscape screens show
 * presets in a RecyclerView, and other screens use presetView.
 */
package tips

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import receipt.ui.NumericTextWatcher
import com.valsalia.cds.R
import receipt.ui.VerticalSpacingDecoration
import receipt.ui.TipPresetAdapter
import receipt.ui.PaymentScreenFactory
import receipt.ui.hideFragmentKeyboard
import receipt.ui.isPortrait
import receipt.ui.isSmallScreen
import app.databinding.FragmentTipsBinding
import presenter.TipsPresenter
import view.TipsView
import com.valsalia.cds.AndroidApplication
import com.valsalia.cds.activities.ComposeActivity

/**
 * Tips screen where a tip can be entered or chosen from presets.
 *
 * The fragment handles UI state changes and forwards user actions to [TipsPresenter].
 */
class TipsFragment : Fragment(), TipsView {
    /**
     * Assigned in onCreateView, which every other member relies on, so none of them may run before
     * the view is inflated.
     */
    private lateinit var binding: FragmentTipsBinding

    private lateinit var tipPresetAdapter: TipPresetAdapter

    /**
     * Created in onCreateView from the application's interactor and formatter, only when the
     * fragment has an activity.
     */
    private lateinit var presenter: TipsPresenter
    private lateinit var application: AndroidApplication

    /**
     * Holds true only while showTotal calls setText, so the input watcher can tell that text from
     * typing.
     */
    private val updateGuard = ValueHolder()

    /**
     * Written only by setCustomFormVisible; setTipsVisible reads it, so presets stay hidden while
     * it is false.
     */
    private var tipsEnabled = false

    /**
     * Dispatches the skip event to the router of the compose activity.
     */
    private fun notifyTipsAction(activity: FragmentActivity) =
        (activity as ComposeActivity).router?.replaceScreen(PaymentScreenFactory.singleScreen())


    override fun showTotal(totalCents: Long) {
        // The guard keeps the text watcher from treating this update as user input.
        updateGuard.value = true
        binding.customTipInput.setText(
            application.formatter.formatAmountOrBlank(
                totalCents,
                false,
                false
            )
        )
        updateGuard.value = false

    }

    /**
     * Switches between the preset controls and the custom tip form.
     */
    override fun setTipsVisible(visible: Boolean) {
        val preset = if (visible) View.GONE else View.VISIBLE
        val customForm = if (visible) View.VISIBLE else View.GONE
        // Example: visible = false with tipsEnabled = false gives GONE for the presets but VISIBLE
        // for the reset and enable buttons. With visible = true, the presets are GONE in either
        // case.
        val presets = if (tipsEnabled) preset else View.GONE

        // The toggle label follows the same flag, so its text always matches which control set is
        // showing.
        binding.toggleText.text =
            if (visible) requireContext().getString(R.string.tips_toggle_visible) else requireContext().getString(
                R.string.tips_toggle_hidden
            )

        binding.presetList?.visibility = presets
        binding.presetView?.visibility = presets

        binding.resetButton?.visibility = preset
        binding.enableButton?.visibility = preset

        binding.customTipForm.visibility = customForm

        binding.disableButton.visibility = customForm

        binding.bottomDivider?.visibility = customForm
    }

    /**
     * Shows custom tip amount inside the "custom tip" button label.
     */
    override fun showCustomTipAmount(amountFormatted: Long) {
        val moneyText = application.formatter.formatAmountOrBlank(
            amountFormatted, false, false
        )

        val buttonText = requireContext().getString(R.string.tips_custom_amount, moneyText)

        binding.customTipButton.setText(buttonText)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Both the custom tip button lambda and the watcher callback capture this local, so the
        // last typed amount is what a later tap applies. It starts at 0 each time the view is
        // created.
        var customTip = 0L

        binding = FragmentTipsBinding.inflate(inflater, container, false)

        activity?.let { act ->
            application = act.application as AndroidApplication
            presenter = TipsPresenter.create(
                application.interactor,
                application.formatter
            )

            binding.customTipButton.setOnClickListener { applyCustomTip(customTip) }
        }

        binding.customTipInput.addTextChangedListener(
            NumericTextWatcher.FormattedTextWatcher(
                binding.customTipInput,
                application.formatter,
                allowNegative = false,
                showZero = false,
                valueCallback = { amountCents, _ ->
                    // Updates the local custom tip draft from input while ignoring programmatic updates.
                    if (!updateGuard.value) {
                        // The amount is converted with toMinorUnits before it is stored. The
                        // presenter and applyCustomTip therefore both receive the same converted
                        // value.
                        customTip = application.formatter.toMinorUnits(amountCents)

                        presenter.updateCustomTip(amountCents = customTip)
                    }
                }
            )
        )

        binding.enableButton?.setOnClickListener { enableTips(it) }

        binding.disableButton.setOnClickListener { disableTips(it) }

        binding.resetButton?.setOnClickListener { resetTip(it) }

        // Only large landscape layouts set up the RecyclerView: change animations off, vertical
        // spacing and a vertical manager. This matches the branch in showPresets that attaches the
        // adapter.
        if (!requireContext().isSmallScreen()) {
            if (!requireContext().isPortrait()) {
                val animator = binding.presetList?.itemAnimator as SimpleItemAnimator
                animator.supportsChangeAnimations = false

                val spacingPx = resources.getDimensionPixelSize(R.dimen.tips_item_spacing)
                binding.presetList?.addItemDecoration(VerticalSpacingDecoration(spacingPx))

                binding.presetList?.layoutManager = LinearLayoutManager(
                    context, LinearLayoutManager.VERTICAL, false
                )
            }
        }

        return binding.root
    }

    /**
     * The router call is posted with runOnUiThread, so it is safe when the presenter calls back
     * from another thread. The session is reset before it.
     */
    override fun onSkipTips() {
        activity?.let {
            resetSession()
            if (it is ComposeActivity) {
                it.runOnUiThread { notifyTipsAction(it) }
            }
        }
    }

    /**
     * Goes back to the summary screen; the cast with as? skips navigation when the host is not a
     * ComposeActivity.
     */
    override fun onBackTips() {
        activity?.let {
            resetSession()
            (it as? ComposeActivity)?.router?.replaceScreen(PaymentScreenFactory.summaryScreen())
        }
    }

    override fun openTipsScreen() {
        activity?.let {
            resetSession()

            (it as? ComposeActivity)?.openPairing()
        }
    }

    override fun onTipsDone() {
        activity?.let {
            resetSession()

            (it as? ComposeActivity)?.router?.replaceScreen(PaymentScreenFactory.sendReceiptScreen())
        }

    }

    /**
     * The enable button appears only when visible is true and the custom form is hidden. This
     * stops it from showing next to an open form.
     */
    override fun setActionVisible(visible: Boolean) {
        binding.enableButton?.visibility = if (visible) {
            if (!binding.customTipForm.isVisible) {
                View.VISIBLE
            } else {
                View.GONE
            }
        } else {
            View.GONE
        }
    }

    /**
     * Stores whether presets are enabled and updates the preset list visibility.
     */
    override fun setCustomFormVisible(visible: Boolean) {
        tipsEnabled = visible
        // Example: visible = true while the form is shown gives GONE, so the presets appear only
        // when tips are on and the form is closed.
        val customFormVisible = if (visible && !binding.customTipForm.isVisible) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // Phones with presets show tipsInclude; otherwise the buttonBar shows in its place.
        if (visible && requireContext().isSmallScreen()) {
            binding.tipsInclude?.root?.visibility = View.VISIBLE
            binding.buttonBar?.root?.visibility = View.GONE
        } else {
            binding.buttonBar?.root?.visibility = View.VISIBLE
            binding.tipsInclude?.root?.visibility = View.GONE
        }

        binding.presetList?.visibility = customFormVisible
        binding.presetView?.visibility = customFormVisible
    }

    override fun onResume() {
        super.onResume()

        presenter.attach(this)
    }

    override fun onPause() {
        presenter.detach(this)
        super.onPause()
    }

    override fun showPresets(formattedList: List<Pair<Long, Long>>) {
        // Each pair becomes a percent label paired with its unchanged cents, so a tap on a row
        // passes cents straight to applyTip.
        val formatted = formattedList.map { (value, cents) ->
            application.formatter.formatPercent(
                value, true, false, application.formatter.moneyFormat.decimalSeparator
            ) to cents
        }

        if (!requireContext().isSmallScreen() && !requireContext().isPortrait()) {
            // A new adapter is built on each call and replaces the old one, and the formatted list
            // is then submitted to it.
            tipPresetAdapter = TipPresetAdapter(
                requireContext(), application.formatter
            ) { amountCents: Long ->  applyTip(amountCents) }

            binding.presetList?.adapter = tipPresetAdapter

            tipPresetAdapter.submitTips(formatted)
        } else {
            // The click listener below indexes the same formatted list, so row positions must
            // match the order given to setPresets.
            binding.presetView?.setPresets(formatted, application.formatter)
        }

        // Handles tap on a preset row and applies the selected tip amount.
        binding.presetView?.setClickListener { _: LinearLayout, index: Int ->
            applyTip(formatted[index].second)
        }
    }


    /**
     * Clears the presenter's shared state with TipsPresenter.reset; each navigation callback calls
     * this before it leaves the screen.
     */
    private fun resetSession() {
        TipsPresenter.reset()
    }

    /**
     * Applies the currently entered custom tip value.
     */
    private fun applyCustomTip(customTip: Long) {
        // Hides the keyboard after selecting, so the custom form no longer holds focus once the
        // tip is applied.
        presenter.selectTip(cents = customTip)

        hideFragmentKeyboard()
    }

    private fun applyTip(amountCents: Long) {
        presenter.selectTip(cents = amountCents)
    }

    private fun enableTips(view: View) {
        // The view is switched first and the presenter informed second; disableTips uses the same
        // order.
        setTipsVisible(true)

        presenter.setTipsEnabled(true)
    }

    private fun disableTips(view: View) {
        setTipsVisible(false)

        // Clears the typed amount so the next time the form opens it starts blank.
        binding.customTipInput.setText("")

        presenter.setTipsEnabled(false)

        hideFragmentKeyboard()
    }

    private fun resetTip(view: View) {
        // Resetting is a selection of zero cents and goes through the same presenter path as a
        // preset tap.
        presenter.selectTip(cents = 0)
    }
}
