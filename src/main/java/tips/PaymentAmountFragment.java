package tips;

import receipt.Screens;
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

import logging.Logger;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * A fragment which displays payment amount, and change
 */
public class PaymentAmountFragment extends Fragment implements PaymentAmountView {

    private PaymentAmountPresenter presenter;
    private AndroidApplication app;
    private RowAutoResizeBinding binding;

    /**
     * Runs 60 ms later and gives both auto-resizing texts the smaller of their two current sizes,
     * as both minimum and actual size, so they show at one size. The view from A0() is held weakly
     * so the delayed task does not keep it alive. The task returns early if that view is gone or
     * F0() returns false.
     */
    private void updateTextSizes() {
        final WeakReference<View> ref = new WeakReference<>(A0());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                View view = ref.get();
                if (view == null || !F0()) return;
                
                Logger.d("total: " + binding.nameText.getTextSize() + "; change:" + binding.titleText.getTextSize());
                // For example, sizes of 48px and 36px both become 36px.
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
        // A negative total changes no gravity or visibility; only the amount text below is
        // updated.
        if (total > 0) {
            binding.leftContainer.setVisibility(View.VISIBLE);
            binding.overlay.setVisibility(View.VISIBLE);
            binding.nameText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.END);
            binding.quantityText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.END);
            binding.totalText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.END);
            // Below API 23, name and quantity are centered, overriding the gravity set just above.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                binding.nameText.setGravity(Gravity.CENTER);
                binding.quantityText.setGravity(Gravity.CENTER);
            }
        } else if (total == 0) {
            binding.nameText.setGravity(Gravity.CENTER);
            binding.quantityText.setGravity(Gravity.CENTER);
            binding.totalText.setGravity(Gravity.CENTER);
        }
        binding.titleText.setText(app.formatter.formatMoney(total, false, false));
        updateTextSizes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = RowAutoResizeBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onAddPaymentClicked() {
        if (S() != null)
            ((ComposeActivity) S()).sessionManager.navigateTo(Screens.INSTANCE.addPaymentScreen());
    }

    @Override
    public void b1() {
        super.b1();
        // Clears the binding after the superclass call, so the binding must not be used once this
        // has run.
        binding = null;
    }

    @Override
    public void onRemovePaymentClicked() {
        if (S() != null)
            ((ComposeActivity) S()).sessionManager.replaceScreen(Screens.INSTANCE.mainScreen());
    }

    @Override
    public void onPaidChanged(long paid, long balance) {
        // The paid line shows only when something is paid and a nonzero balance remains. Otherwise
        // it is GONE and takes no space.
        if (paid > 0 && balance != 0) {
            binding.priceText.setVisibility(View.VISIBLE);
            binding.priceText.setText(String.format(getString(ReceiptStyleIds.paidFormat), app.formatter.formatAmount(paid, false, true)));
        } else {
            binding.priceText.setVisibility(View.GONE);
        }
    }

    @Override
    public void r1() {
        super.r1();
        if (S() != null) {
            // Each r1() creates a new presenter and attaches this view, and s1() detaches it.
            app = (AndroidApplication) S().getApplication();
            presenter = new PaymentAmountPresenter(app.interactor);
            presenter.attachView(this);
        }
    }

    @Override
    public void s1() {
        presenter.detachView(this);
        super.s1();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // With no arguments, or no splitPayment flag, the regular payment title is shown.
        boolean isSplit = X() != null && X().getBoolean("splitPayment");
        binding.quantityText.setText(getString(isSplit ? ReceiptStyleIds.splitPaymentTitle : ReceiptStyleIds.paymentTitle));
    }

    @Override
    public void onBalanceChanged(long balance, long tip) {
        // The breakdown shows only for a positive tip. Otherwise it is INVISIBLE, so it keeps its
        // space and the layout does not shift.
        boolean isTitleVisible = tip > 0;
        if (isTitleVisible) {
            String price = app.formatter.formatMoney(balance, false, false);
            String priceTip = app.formatter.formatMoney(tip, false, false);
            // The label is lowercased using the device's default locale.
            String labelTip = s0().getString(ReceiptStyleIds.tipLabel).toLowerCase(Locale.getDefault());
            // Reads "(balance + tip label)". For example, balance 1000 and tip 200 show both
            // formatted amounts here, while nameText shows the formatted 1200.
            binding.totalText.setText("(" + price + " + " + priceTip + " " + labelTip + ")");
        }
        binding.totalText.setVisibility(isTitleVisible ? View.VISIBLE : View.INVISIBLE);
        String totalPrice = app.formatter.formatMoney(balance + tip, false, false);
        binding.nameText.setText(totalPrice);
        updateTextSizes();
    }
}
