/*
 * Shows ReceiptItem rows in a RecyclerView, each row inflated from ActionRowBinding. setItems
 * copies the given list into the adapter's own list and refreshes every row. bindItem then fills
 * one row: the name, a quantity text built from a string resource and MoneyFormatter, the item
 * total, a menu button shown only when discounts exist, and joined option and variant names whose
 * views are hidden when the lists are empty. Right-to-left handling relies on two checks: the
 * local isRtlLocale chooses the quantity string, while LocaleUtilsKt.isRtlLocale controls
 * direction marks and gravity.
 */
package receipt.ui;

import app.databinding.ActionRowBinding;

import app.network.LocaleUtilsKt;

import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.valsalia.cds.entity.ReceiptItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for receipt item list binding.
 */
public class ReceiptItemAdapter extends RecyclerView.Adapter {

    private final MoneyFormatter formatter;
    /**
     * The adapter's own list. setItems replaces its contents, so later changes to the caller's
     * list do not show until setItems is called again.
     */
    private final List<ReceiptItem> items = new ArrayList<>();

    public ReceiptItemAdapter(MoneyFormatter formatter) {
        this.formatter = formatter;
    }

    /**
     * Judges direction from the first character of the locale's display name. It returns true only
     * when that character has Unicode right-to-left or Arabic right-to-left directionality.
     */
    private static boolean isRtlLocale(final Locale locale) {
        final String displayName = locale.getDisplayName();
        final byte directionality = Character.getDirectionality(displayName.charAt(0));
        return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }

    public void bindItem(ReceiptItemViewHolder holder, final int position) {
        ReceiptItem item = items.get(position);
        ReceiptItemViewHolder.getBinding(holder).amountText.setText(item.getName());
        // The single format argument: the quantity as formatted by MoneyFormatter, given the
        // item's isWeightItem flag.
        Object[] args = {formatter.formatQuantity(item.getQuantity(), item.isWeightItem())};
        String formattedString;
        // ReceiptStyleIds.q is used only when the display name is right-to-left and the SDK is
        // newer than M; every other case uses ReceiptStyleIds.p. Both are formatted with the same
        // single argument.
        if (isRtlLocale(Locale.getDefault()) && Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
            formattedString = String.format(
                    holder.itemView.getResources().getString(ReceiptStyleIds.q),
                    args);
        else
            formattedString = String.format(
                    holder.itemView.getResources().getString(ReceiptStyleIds.p),
                    args);
        ReceiptItemViewHolder.getBinding(holder).primaryText.setText(formattedString);
        ReceiptItemViewHolder.getBinding(holder).secondaryText.setText(formatter.formatItemTotal(item));
        // The menu button appears only when the item has at least one discount.
        if (item.getDiscounts().size() > 0) {
            ReceiptItemViewHolder.getBinding(holder).menuButton.setVisibility(View.VISIBLE);
        } else {
            ReceiptItemViewHolder.getBinding(holder).menuButton.setVisibility(View.GONE);
        }
        // Joins option names with a comma and a space, e.g. options A and B give "A, B". In a
        // right-to-left locale each name is preceded by U+200F, the right-to-left mark.
        if (item.getOptions().size() > 0) {
            StringBuffer buff = new StringBuffer();
            for (int i = 0; i < item.getOptions().size(); i++) {
                if (LocaleUtilsKt.isRtlLocale()) {
                    buff.append("\u200f");
                }
                buff.append(item.getOptions().get(i).getName());
                if (i < item.getOptions().size() - 1) {
                    buff.append(", ");
                }
            }
            ReceiptItemViewHolder.getBinding(holder).dateText.setVisibility(View.VISIBLE);
            ReceiptItemViewHolder.getBinding(holder).dateText.setText(buff);

        } else {
            ReceiptItemViewHolder.getBinding(holder).dateText.setVisibility(View.GONE);
        }

        // A null or empty variant list hides statusText. Otherwise names are joined with " / ",
        // e.g. S and Red give "S / Red", with the same right-to-left mark before each name.
        if (item.getVariants() != null && item.getVariants().size() > 0) {
            StringBuffer buff = new StringBuffer();
            for (int i = 0; i < item.getVariants().size(); i++) {
                if (LocaleUtilsKt.isRtlLocale()) {
                    buff.append("\u200f");
                }
                buff.append(item.getVariants().get(i).getValueName());
                if (i < item.getVariants().size() - 1) {
                    buff.append(" / ");
                }
            }
            ReceiptItemViewHolder.getBinding(holder).statusText.setVisibility(View.VISIBLE);
            ReceiptItemViewHolder.getBinding(holder).statusText.setText(buff);

        } else {
            ReceiptItemViewHolder.getBinding(holder).statusText.setVisibility(View.GONE);
        }

    }

    @Override
    public ReceiptItemViewHolder onCreateViewHolder(ViewGroup container, int type) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // attachToParent is false because RecyclerView adds the row to the container itself.
        ActionRowBinding binding = ActionRowBinding.inflate(inflater, container, false);
        return new ReceiptItemViewHolder(binding);
    }

    /**
     * Null clears the list. The full refresh then rebinds every visible row.
     */
    public void setItems(@Nullable List<ReceiptItem> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ReceiptItemViewHolder.
        bindItem((ReceiptItemViewHolder) holder, position);
    }

    protected class ReceiptItemViewHolder extends RecyclerView.ViewHolder {

        private final ActionRowBinding binding;

        public ReceiptItemViewHolder(ActionRowBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // Right-to-left locales align dateText to END. On SDKs below M the next check replaces
            // this with START, so the two checks must stay in this order.
            if (LocaleUtilsKt.isRtlLocale()) {
                binding.dateText.setGravity(Gravity.END);
            }
            if (LocaleUtilsKt.isRtlLocale() && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                binding.dateText.setGravity(Gravity.START);
            }
        }

        /**
         * Static accessor that bindItem uses to reach a holder's binding.
         */
        static ActionRowBinding getBinding(ReceiptItemViewHolder itemView) {
            return itemView.binding;
        }
    }

}
