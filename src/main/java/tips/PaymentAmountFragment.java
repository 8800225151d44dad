/*
 * Shows the payment amount screen: the total, the balance with an optional tip breakdown, the
 * amount paid, and buttons that lead to other payment screens. A presenter created in each onStart
 * pushes values through the view callbacks. Those callbacks write to the binding, which is
 * inflated in onCreateView and cleared in onDestroyView. Each total or balance update ends by
 * scheduling a delayed pass that gives the two auto-resizing texts one shared size.
 */
package tips;

import receipt.ui.PaymentScreenFactory;
import receipt.ui.ReceiptStyleIds;

import presenters.PaymentAmountPresenter;

import views.PaymentAmountView;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.databinding.RowAutoResizeBinding;

import com.valsalia.cds.AndroidApplication;
import com.valsalia.cds.activities.ComposeActivity;

import timber.log.Timber;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * A fragment which displays payment amount, and change
 */
public class PaymentAmountFragment extends Fragment implements PaymentAmountView {

    private PaymentAmountPresenter presenter;
    /**
     * Set in onStart. Provides the formatter used for every amount and the interactor given to the
     * presenter.
     */
    private AndroidApplication app;
    /**
     * Non-null only between onCreateView and onDestroyView. Every callback writes to it directly.
     */
    private RowAutoResizeBinding binding;

    /**
     * Runs 60 ms later and gives both auto-resizing texts the smaller of their two current sizes,
     * as both minimum and actual size, so they show at one size. The view from getView() is held weakly
     * so the delayed task does not keep it alive. The task returns early if that view is gone or
     * isAdded() returns false.
     */
    private void updateTextSizes() {
        final WeakReference<View> ref = new WeakReference<>(getView());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                View view = ref.get();
                if (view == null || !isAdded()) return;
                
                Timber.d("total: " + binding.nameText.getTextSize() + "; change:" + binding.titleText.getTextSize());
                // Takes the smaller of the two sizes; for example, 48 px and 36 px leave both
                // texts at 36 px.
                float size = Math.min(binding.nameText.getTextSize(), binding.titleText.getTextSize());
                binding.nameText.setMinTextSize(size);
                binding.titleText.setMinTextSize(size);
                binding.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                binding.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }, 60);
    }

    @Override
    public void onTotalChanged(long total) {
        // A positive total shows the left container and the overlay and end-aligns three texts,
        // except that before API 23 name and quantity are centred. A total of zero centres all
        // three. A negative total changes no layout. In every case the formatted total is still
        // set.
        if (total > 0) {
            binding.leftContainer.setVisibility(View.VISIBLE);
            binding.overlay.setVisibility(View.VISIBLE);
            binding.nameText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.END);
            binding.quantityText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.END);
            binding.totalText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.END);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                binding.nameText.setGravity(Gravity.CENTER);
                binding.quantityText.setGravity(Gravity.CENTER);
            }
        } else if (total == 0) {
            binding.nameText.setGravity(Gravity.CENTER);
            binding.quantityText.setGravity(Gravity.CENTER);
            binding.totalText.setGravity(Gravity.CENTER);
        }
        // titleText shows the total, while nameText is filled with balance plus tip in
        // onBalanceChanged.
        binding.titleText.setText(app.formatter.formatAmountOrBlank(total, false, false));
        updateTextSizes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = RowAutoResizeBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onAddPaymentClicked() {
        // Skipped when no activity is attached. The cast assumes the host is a ComposeActivity.
        // Adding a payment uses navigateTo, while removing one uses replaceScreen.
        if (getActivity() != null)
            ((ComposeActivity) getActivity()).router.navigateTo(PaymentScreenFactory.INSTANCE.singleScreen());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released so the fragment keeps no reference to the destroyed view hierarchy.
        binding = null;
    }

    @Override
    public void onRemovePaymentClicked() {
        if (getActivity() != null)
            ((ComposeActivity) getActivity()).router.replaceScreen(PaymentScreenFactory.INSTANCE.summaryScreen());
    }

    @Override
    public void onPaidChanged(long paid, long balance) {
        // The paid line shows only when something is paid and some balance remains, positive or
        // negative. For example, paid 500 with balance 0 hides it. This is the only amount
        // formatted with true as the third argument.
        if (paid > 0 && balance != 0) {
            binding.priceText.setVisibility(View.VISIBLE);
            binding.priceText.setText(String.format(getString(ReceiptStyleIds.paidFormat), app.formatter.formatAmountOrBlank(paid, false, true)));
        } else {
            binding.priceText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            // Each onStart creates a new presenter and attaches this view, and onStop detaches it.
            app = (AndroidApplication) getActivity().getApplication();
            presenter = new PaymentAmountPresenter(app.interactor);
            presenter.attachView(this);
        }
    }

    @Override
    public void onStop() {
        // Detaches the presenter created by the matching onStart.
        presenter.detachView(this);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A missing arguments bundle, or a missing flag, counts as not split.
        boolean isSplit = getArguments() != null && getArguments().getBoolean("splitPayment");
        binding.quantityText.setText(getString(isSplit ? ReceiptStyleIds.splitPaymentTitle : ReceiptStyleIds.paymentTitle));
    }

    @Override
    public void onBalanceChanged(long balance, long tip) {
        // With balance 1000 and tip 150, totalText reads "(<balance> + <tip> <lowercased tip
        // label>)" and nameText shows the formatted 1150. With a tip of zero, totalText keeps its
        // old text but is hidden.
        boolean isTitleVisible = tip > 0;
        if (isTitleVisible) {
            String price = app.formatter.formatAmountOrBlank(balance, false, false);
            String priceTip = app.formatter.formatAmountOrBlank(tip, false, false);
            String labelTip = requireContext().getString(ReceiptStyleIds.tipLabel).toLowerCase(Locale.getDefault());
            binding.totalText.setText("(" + price + " + " + priceTip + " " + labelTip + ")");
        }
        // INVISIBLE rather than GONE, so the breakdown line keeps its space in the layout.
        binding.totalText.setVisibility(isTitleVisible ? View.VISIBLE : View.INVISIBLE);
        String totalPrice = app.formatter.formatAmountOrBlank(balance + tip, false, false);
        binding.nameText.setText(totalPrice);
        updateTextSizes();
    }
}
