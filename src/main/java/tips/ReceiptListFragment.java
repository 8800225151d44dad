/*
 * Shows the receipt's line items and its summary rows (subtotal, discount, service charge, tax,
 * tip and gratuity), along with the note and the dining option. Button clicks lead to other
 * payment screens or to pairing. The presenter, layout manager and adapter are built in
 * onCreateView; onStart attaches the presenter and onStop detaches it. Callbacks for the subtotal,
 * service charge, tax and gratuity rows share a divider. Each callback shows the divider when its
 * row appears, and hides it only when its row is gone and two other named rows are already gone
 * too.
 */
package tips;

import receipt.ui.ReceiptItemAdapter;
import receipt.ui.PaymentScreenFactory;
import receipt.ui.ReceiptStyleIds;

import presenters.ReceiptListPresenter;

import views.ReceiptListView;

import app.databinding.ListScreenBinding;

import app.network.LocaleUtilsKt;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.valsalia.cds.AndroidApplication;
import com.valsalia.cds.activities.ComposeActivity;
import com.valsalia.cds.entity.DiningOption;

import java.util.List;

/**
 * A fragment which displays receipt items.
 */
public class ReceiptListFragment extends Fragment implements ReceiptListView {

    private ReceiptListPresenter presenter;
    private AndroidApplication app;
    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private ListScreenBinding binding;
    /**
     * Receives each item list the presenter sends and feeds the RecyclerView.
     */
    private ReceiptItemAdapter adapter;

    @Override
    public void onSubtotalChanged(long subtotal) {
        if (subtotal > 0) {
            binding.summaryRow.setVisibility(View.VISIBLE);
            binding.sortText.setText(app.formatter.formatAmountOrBlank(subtotal, false, false));
            binding.filterDivider.setVisibility(View.VISIBLE);
        } else {
            binding.summaryRow.setVisibility(View.GONE);
            // Only the action and filter rows are checked before the divider is hidden; the footer
            // row is not checked here.
            if (binding.actionRow.getVisibility() == View.GONE && binding.filterRow.getVisibility() == View.GONE)
                binding.filterDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ListScreenBinding.inflate(inflater, container, false);
        // Presenter, layout manager and adapter are built here, before onStart attaches the
        // presenter.
        if (getActivity() != null) {
            app = (AndroidApplication) getActivity().getApplication();
            presenter = new ReceiptListPresenter(app.interactor);
            // A default (vertical) linear list. The adapter formats item amounts with the
            // application's formatter.
            binding.itemList.setLayoutManager(new LinearLayoutManager(getActivity()));
            adapter = new ReceiptItemAdapter(app.getFormatter());
            binding.itemList.setAdapter(adapter);
        }
        return binding.getRoot();
    }

    @Override
    public void onEditNoteClicked() {
        // Replaces the current screen, as the back and split handlers do.
        if (getActivity() != null)
            ((ComposeActivity) getActivity()).router.replaceScreen(PaymentScreenFactory.INSTANCE.defaultScreen());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onBackClicked() {
        if (getActivity() != null)
            ((ComposeActivity) getActivity()).router.replaceScreen(PaymentScreenFactory.INSTANCE.summaryScreen());
    }

    @Override
    public void onCustomerClicked() {
        // Pairing opens through the activity itself rather than through the router.
        if (getActivity() != null)
            ((ComposeActivity) getActivity()).openPairing();
    }

    @Override
    public void onSplitClicked() {
        if (getActivity() != null)
            ((ComposeActivity) getActivity()).router.replaceScreen(PaymentScreenFactory.INSTANCE.splitScreen());
    }

    @Override
    public void onDiscountChanged(long discountTotal, boolean hasGlobalDiscount) {
        // Visibility follows only the flag. For example, a discount total of 200 with the flag
        // false hides the row, and the old text is left as it was.
        if (hasGlobalDiscount) {
            binding.discountRow.setVisibility(View.VISIBLE);
            binding.discountLabel.setVisibility(View.VISIBLE);
            binding.discountText.setText(app.formatter.formatAmountOrBlank(discountTotal, false, false));
        } else {
            binding.discountRow.setVisibility(View.GONE);
            binding.discountLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemsChanged(List items) {
        // The adapter receives the list even when it is null or empty. For five items the list
        // scrolls to index 4, keeping the last item in view.
        adapter.setItems(items);
        if (items != null && items.size() > 0)
            binding.itemList.scrollToPosition(items.size() - 1);
    }

    @Override
    public void onTaxChanged(long taxTotal) {
        // A tax of zero still shows the footer row, because the test is >= 0. A negative value
        // hides the row and drops the divider only if the action and filter rows are also gone.
        if (taxTotal >= 0) {
            binding.footerRow.setVisibility(View.VISIBLE);
            binding.filterText.setText(app.formatter.formatAmountOrBlank(taxTotal, false, false));
            binding.filterDivider.setVisibility(View.VISIBLE);
        } else {
            binding.footerRow.setVisibility(View.GONE);
            if (binding.actionRow.getVisibility() == View.GONE && binding.filterRow.getVisibility() == View.GONE)
                binding.filterDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNoteChanged(String note) {
        if (note != null) {
            // Prefixed with a left-to-right mark.
            StringBuilder sbNote = new StringBuilder("\u200e" + note);
            binding.emptyText.setText(sbNote);
            // In right-to-left locales the note is also end-aligned; in other locales its gravity
            // is left unchanged.
            if (LocaleUtilsKt.isRtlLocale()) binding.emptyText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.END);
        } else {
            // A null note shows the placeholder resource instead.
            binding.emptyText.setText(getString(ReceiptStyleIds.notePlaceholder));
        }
    }

    @Override
    public void onDiningOptionChanged(DiningOption option) {
        // A null option clears the title rather than keeping the previous name.
        if (option != null) {
            binding.titleText.setText(option.getName());
        } else {
            binding.titleText.setText("");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // presenter is created in onCreateView. It is attached here and detached in onStop.
        presenter.attachView(this);
    }

    @Override
    public void onStop() {
        presenter.detachView(this);
        super.onStop();
    }

    @Override
    public void onServiceChargeChanged(long serviceCharge) {
        // Zero or a negative value hides the action row. The divider is then dropped only if the
        // filter and footer rows are gone too.
        if (serviceCharge > 0) {
            binding.actionRow.setVisibility(View.VISIBLE);
            binding.subtitleText.setText(app.formatter.formatAmountOrBlank(serviceCharge, false, false));
            binding.filterDivider.setVisibility(View.VISIBLE);
        } else {
            binding.actionRow.setVisibility(View.GONE);
            if (binding.filterRow.getVisibility() == View.GONE && binding.footerRow.getVisibility() == View.GONE)
                binding.filterDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTipChanged(long tipTotal) {
        // A tip of zero still shows the row; only negative values hide it. This handler never
        // touches the divider.
        if (tipTotal >= 0) {
            binding.searchRow.setVisibility(View.VISIBLE);
            binding.countText.setText(app.formatter.formatAmountOrBlank(tipTotal, false, false));
        } else {
            binding.searchRow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGratuityChanged(long gratuityTotal) {
        // Only exactly -1 hides the gratuity row. For example, -5 is still shown and formatted,
        // while -1 hides the row and may drop the divider.
        if (gratuityTotal != -1) {
            binding.filterRow.setVisibility(View.VISIBLE);
            binding.searchHint.setText(app.formatter.formatAmountOrBlank(gratuityTotal, false, false));
            binding.filterDivider.setVisibility(View.VISIBLE);
        } else {
            binding.filterRow.setVisibility(View.GONE);
            if (binding.footerRow.getVisibility() == View.GONE && binding.actionRow.getVisibility() == View.GONE)
                binding.filterDivider.setVisibility(View.GONE);
        }
    }
}
