/*
 * Binds a list screen built on a RelativeLayout. It holds a header with title, subtitle and count,
 * a RecyclerView with an empty-state text, and rows for actions, search, filter, sort, summary,
 * discount and footer, with their dividers. inflate creates the tree from Layouts.listScreen. bind
 * resolves all twenty-three children, each one required, and throws on the first one missing in
 * lookup order. Callers then reach every view through the public fields and hand getRoot() to the
 * host.
 */
package app.databinding;

import receipt.ui.Ids;
import receipt.ui.Layouts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;

public final class ListScreenBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout actionRow;

  /**
   * Resolved from Ids.actionRowDivider; the field name does not match the id.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final RelativeLayout filterRow;

  @NonNull
  public final View filterDivider;

  @NonNull
  public final TextView filterText;

  @NonNull
  public final RelativeLayout footerRow;

  @NonNull
  public final View footerDivider;

  @NonNull
  public final LinearLayout headerContainer;

  @NonNull
  public final RecyclerView itemList;

  @NonNull
  public final RelativeLayout searchRow;

  @NonNull
  public final TextView searchHint;

  @NonNull
  public final RelativeLayout sortRow;

  @NonNull
  public final TextView sortText;

  @NonNull
  public final RelativeLayout summaryRow;

  @NonNull
  public final LinearLayout summaryContainer;

  @NonNull
  public final TextView summaryText;

  /**
   * Resolved from Ids.listTitleText, not the Ids.titleText that HeaderBinding uses.
   */
  @NonNull
  public final TextView titleText;

  /**
   * Resolved from Ids.subtitleOrMenuButton, which ActionRowBinding reads as an ImageButton; in
   * this layout that id must be a TextView.
   */
  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView countText;

  @NonNull
  public final RelativeLayout discountRow;

  @NonNull
  public final TextView discountLabel;

  @NonNull
  public final TextView discountText;

  /**
   * The constructor takes twenty-four positional parameters, most of them TextView, RelativeLayout
   * or View. The compiler cannot catch two same-typed arguments swapped at the call in bind, so
   * keep this order and that call in step.
   */
  private ListScreenBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout actionRow,
      @NonNull View divider, @NonNull TextView emptyText, @NonNull RelativeLayout filterRow,
      @NonNull View filterDivider, @NonNull TextView filterText,
      @NonNull RelativeLayout footerRow, @NonNull View footerDivider,
      @NonNull LinearLayout headerContainer, @NonNull RecyclerView itemList,
      @NonNull RelativeLayout searchRow, @NonNull TextView searchHint,
      @NonNull RelativeLayout sortRow, @NonNull TextView sortText,
      @NonNull RelativeLayout summaryRow, @NonNull LinearLayout summaryContainer,
      @NonNull TextView summaryText, @NonNull TextView titleText,
      @NonNull TextView subtitleText, @NonNull TextView countText,
      @NonNull RelativeLayout discountRow, @NonNull TextView discountLabel,
      @NonNull TextView discountText) {
    this.rootView = rootView;
    this.actionRow = actionRow;
    this.divider = divider;
    this.emptyText = emptyText;
    this.filterRow = filterRow;
    this.filterDivider = filterDivider;
    this.filterText = filterText;
    this.footerRow = footerRow;
    this.footerDivider = footerDivider;
    this.headerContainer = headerContainer;
    this.itemList = itemList;
    this.searchRow = searchRow;
    this.searchHint = searchHint;
    this.sortRow = sortRow;
    this.sortText = sortText;
    this.summaryRow = summaryRow;
    this.summaryContainer = summaryContainer;
    this.summaryText = summaryText;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.countText = countText;
    this.discountRow = discountRow;
    this.discountLabel = discountLabel;
    this.discountText = discountText;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; attaching is done below, so the returned binding wraps
    // this screen's root, not the parent.
    View root = inflater.inflate(Layouts.listScreen, parent, false);
    // With attachToParent set, parent must not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListScreenBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id for the error message.
    int id;
    missingId: {
      // Lookups start with the header views and end with the discount row. This order, not the
      // field order, decides which id an error names when several views are missing.
      id = Ids.headerContainer;
      LinearLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      id = Ids.listTitleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = Ids.subtitleOrMenuButton;
      // A view of the wrong type under this id throws a ClassCastException on assignment rather
      // than the missing-view exception.
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = Ids.actionRow;
      RelativeLayout actionRow = ViewBindings.findChildViewById(rootView, id);
      if (actionRow == null) {
        break missingId;
      }

      id = Ids.actionRowDivider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = Ids.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = Ids.itemList;
      RecyclerView itemList = ViewBindings.findChildViewById(rootView, id);
      if (itemList == null) {
        break missingId;
      }

      id = Ids.countText;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      // The search, filter and sort rows are each looked up together with their texts. A row that
      // lacks its text therefore fails even when the row itself is present.
      id = Ids.searchRow;
      RelativeLayout searchRow = ViewBindings.findChildViewById(rootView, id);
      if (searchRow == null) {
        break missingId;
      }

      id = Ids.searchHint;
      TextView searchHint = ViewBindings.findChildViewById(rootView, id);
      if (searchHint == null) {
        break missingId;
      }

      id = Ids.filterRow;
      RelativeLayout filterRow = ViewBindings.findChildViewById(rootView, id);
      if (filterRow == null) {
        break missingId;
      }

      id = Ids.filterDivider;
      View filterDivider = ViewBindings.findChildViewById(rootView, id);
      if (filterDivider == null) {
        break missingId;
      }

      id = Ids.filterText;
      TextView filterText = ViewBindings.findChildViewById(rootView, id);
      if (filterText == null) {
        break missingId;
      }

      id = Ids.sortRow;
      RelativeLayout sortRow = ViewBindings.findChildViewById(rootView, id);
      if (sortRow == null) {
        break missingId;
      }

      id = Ids.sortText;
      TextView sortText = ViewBindings.findChildViewById(rootView, id);
      if (sortText == null) {
        break missingId;
      }

      id = Ids.summaryRow;
      RelativeLayout summaryRow = ViewBindings.findChildViewById(rootView, id);
      if (summaryRow == null) {
        break missingId;
      }

      // summaryRow is a RelativeLayout but summaryContainer is a LinearLayout; swapping these two
      // ids in the layout shows up as a ClassCastException.
      id = Ids.summaryContainer;
      LinearLayout summaryContainer = ViewBindings.findChildViewById(rootView, id);
      if (summaryContainer == null) {
        break missingId;
      }

      id = Ids.summaryText;
      TextView summaryText = ViewBindings.findChildViewById(rootView, id);
      if (summaryText == null) {
        break missingId;
      }

      id = Ids.footerRow;
      RelativeLayout footerRow = ViewBindings.findChildViewById(rootView, id);
      if (footerRow == null) {
        break missingId;
      }

      id = Ids.footerDivider;
      View footerDivider = ViewBindings.findChildViewById(rootView, id);
      if (footerDivider == null) {
        break missingId;
      }

      // The discount row and its two texts are required too, so a layout without them fails here
      // even if everything above was found.
      id = Ids.discountRow;
      RelativeLayout discountRow = ViewBindings.findChildViewById(rootView, id);
      if (discountRow == null) {
        break missingId;
      }

      id = Ids.discountLabel;
      TextView discountLabel = ViewBindings.findChildViewById(rootView, id);
      if (discountLabel == null) {
        break missingId;
      }

      id = Ids.discountText;
      TextView discountText = ViewBindings.findChildViewById(rootView, id);
      if (discountText == null) {
        break missingId;
      }

      // Reaching this line means all twenty-three lookups returned views. The cast throws a
      // ClassCastException if the layout's root is not a RelativeLayout. The arguments follow the
      // constructor's order; for example, itemList sits between headerContainer and searchRow
      // there.
      return new ListScreenBinding((RelativeLayout) rootView, actionRow, divider, emptyText,
          filterRow, filterDivider, filterText, footerRow, footerDivider, headerContainer,
          itemList, searchRow, searchHint, sortRow, sortText, summaryRow, summaryContainer,
          summaryText, titleText, subtitleText, countText, discountRow, discountLabel,
          discountText);
    }
    // For a root missing only Ids.sortText, the message is "Missing required view with ID: "
    // followed by that id's full resource name in package:id/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
